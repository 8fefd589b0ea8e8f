/*
 * Handles clicks on the first-reminder banner, choosing the action by the clicked view's id. Every
 * case logs, sends one split-test analytics event, changes the showFirstReminderExperimentAtXNotes
 * preference and passes a reminder time to the activity's static handleReminderChoice, where 0L
 * means no reminder. The tomorrow and next-week buttons reach this listener through
 * TomorrowClickListener and NextWeekClickListener.
 */
package com.evernote.ui.widget;

import android.view.View;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.R;

import java.util.concurrent.TimeUnit;

class ChatEventListener implements EvernoteBanner.BannerClickListener {
    final FirstReminderBannerActivity activity;

    ChatEventListener(FirstReminderBannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerButtonClick(View view) {
        switch(view.getId()) {
            case R.id.dismiss:
                FirstReminderBannerActivity.getDismissLogger().debug("provideBanner - Dismissed clicked", null);
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_prompt_dismissed");
                // Dismiss, next week and tomorrow all remove the stored value. Only maybe-later
                // writes a count.
                AppPrefs.showFirstReminderExperimentAtXNotes.remove();
                FirstReminderBannerActivity.handleReminderChoice(ChatEventListener.this.activity, 0L);
                break;
            case R.id.lower_secondary_text_button:
                FirstReminderBannerActivity.getMaybeLaterLogger().debug("provideBanner - Maybe Later clicked", null);
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_later");
                // Maybe-later stores 4 and still passes 0L, so no reminder is set.
                AppPrefs.showFirstReminderExperimentAtXNotes.setInt(4);
                FirstReminderBannerActivity.handleReminderChoice(ChatEventListener.this.activity, 0L);
                break;
            case R.id.next_week:
                FirstReminderBannerActivity.getNextWeekLogger().debug("provideBanner - Next Week clicked", null);
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_add_reminder_nextweek");
                // The reminder time is now plus 7 * 86,400,000 = 604,800,000 ms. Here the handler
                // runs before the preference is removed, the reverse of the dismiss order.
                FirstReminderBannerActivity.handleReminderChoice(ChatEventListener.this.activity, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7L));
                AppPrefs.showFirstReminderExperimentAtXNotes.remove();
                break;
            case R.id.tomorrow:
                FirstReminderBannerActivity.getTomorrowLogger().debug("provideBanner - Tomorrow clicked", null);
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_add_reminder_tomorrow");

                // Tomorrow adds 1 * 86,400,000 ms. This last case ends the switch, so it needs no
                // break.
                FirstReminderBannerActivity.handleReminderChoice(ChatEventListener.this.activity, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L));
                AppPrefs.showFirstReminderExperimentAtXNotes.remove();
        }
    }
}
