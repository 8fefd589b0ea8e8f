package com.evernote.ui.widget;

import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * The first-reminder banner over a just-made note: Tomorrow and Next Week give the note a reminder
 * then, Dismiss and Maybe Later give none; each choice closes the banner. The note comes in the
 * EXTRA_REMINDER_NOTE_GUID and EXTRA_REMINDER_NOTE_LINKEDNB_GUID extras, as for ReminderService.
 */
public class FirstReminderBannerActivity extends ReminderBannerBaseActivity {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(FirstReminderBannerActivity.class);

    static TaggedLogger getDismissLogger() {
        return LOGGER;
    }

    static TaggedLogger getMaybeLaterLogger() {
        return LOGGER;
    }

    static TaggedLogger getNextWeekLogger() {
        return LOGGER;
    }

    static TaggedLogger getTomorrowLogger() {
        return LOGGER;
    }

    /** A due time of 0 sets no reminder. */
    static void handleReminderChoice(FirstReminderBannerActivity activity, long dueDate) {
        String noteGuid = activity.getIntent().getStringExtra("EXTRA_REMINDER_NOTE_GUID");
        if (dueDate > 0 && noteGuid != null) {
            String linkedNbGuid = activity.getIntent().getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
            new ReminderAsyncTask(activity.getApplicationContext(), activity.getAccount(), noteGuid, linkedNbGuid, null)
                    .changeDueDate(dueDate, true, true, false);
        }
        activity.finish();
    }
}
