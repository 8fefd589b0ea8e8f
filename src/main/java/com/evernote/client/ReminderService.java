/*
 * Schedules and delivers note reminder notifications and handles the user's responses to them.
 * onHandleWork checks that the account is logged in and processes any notification or external
 * action carried by the intent. Otherwise it arms ReminderJob a few seconds ahead. Each
 * ReminderJob run shows the notifications bundled into its extras, gathers every account's
 * reminders due within roughly the next three hours into one time-sorted map, and schedules a
 * single job for the earliest due time, or for the window's end when there are none. Scheduling
 * first cancels every job with the same tag, so at most one reminder job stays pending.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.util.AppLocator;
import com.evernote.util.NotificationHelper;
import com.evernote.util.ReminderUtil;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Listens for note instances to reach the time they should be presented as a reminder
 */
public class ReminderService extends EvernoteJobIntentService {

    /**
     * Shared by the service, its nested job and its receiver, so every log line from these paths
     * carries the same marker.
     */
    protected final static TaggedLogger log = TextHelpers.createWithMarker("ReminderService", "tag", "ReminderService", null);

    /**
     * A static flag, so it lasts only as long as the process. An intent with
     * REMINDER_RUN_IF_FIRST_TIME set, as startOnBoot sends, is dropped once any earlier run in the
     * same process has set it.
     */
    protected static volatile boolean hasRunOnce = false;

    /**
     * Entry point used by StartReminderServiceReceiver to pass an unwrapped intent into the
     * job-intent queue.
     */
    public static void enqueueWork(Intent intent) {
        enqueue(ReminderService.class, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // Measured with nanoTime so the duration logged in the finally block is not thrown off by
        // wall-clock changes.
        long startTime = System.nanoTime();

        try {

            // Reminder service only works for logged in user
            {
                // The account comes from the intent when it names one, otherwise the active or
                // default account. A logged-out account stops the run before any action is handled
                // or any job is scheduled.
                AccountManager aMgr = AppLocator.accountManager();
                AbstractAccount thisAccount = aMgr.getAccountFromIntent(intent);
                if (thisAccount == null) {
                    thisAccount = aMgr.getActiveOrDefaultAccount();
                }
                if (!thisAccount.isLoggedIn()) {
                    log.debug("ReminderService: user not logged in", null);
                    return;
                }
            }


            // Notification and external actions are handled in place of a reschedule. When one is
            // consumed, the job is not re-armed here.
            if (handleNotificationAction(intent)) {
                return;
            }


            // Any run that gets past this check sets the flag, whether or not the first-time extra
            // was present. After that, a later first-time request returns early.
            if (intent.getBooleanExtra("REMINDER_RUN_IF_FIRST_TIME", false) && hasRunOnce) {
                log.info("ReminderService: Service has already run once, returning", null);
                return;
            } else {
                hasRunOnce = true;
            }

            // A fixed delay of 5,000 ms. scheduleJob cancels any pending reminder job, so repeated
            // calls leave only this one.
            ReminderJob.scheduleAlarm(System.currentTimeMillis() + (5 * 1000));

        } catch (Exception e) {
            // Exceptions from account lookup, action handling or scheduling are logged and
            // swallowed, so the work item still completes.
            log.error("ReminderService:error",e);

        } finally {

            long endTime = System.nanoTime();
            // Nanoseconds divided by 1,000,000 gives whole milliseconds. For example, 2,750,000 ns
            // logs as 2 millis.
            long timeToRun = (endTime - startTime)/1000000;
            log.debug("ReminderService: total time to run = " + timeToRun + " millis", null);
        }
    }

    /**
     * Runs at a scheduled due time through the job library. It first shows notifications for the
     * reminders stored in its extras, then looks up the next batch and schedules its own
     * successor. That keeps a chain of one pending job going.
     */
    public static final class ReminderJob extends com.evernote.android.job.Job {

        /**
         * Unboxes a list into a primitive array, since the persistable bundle only stores int
         * arrays. An empty list gives a zero-length array.
         */
        private static int[] toIntArray(List<Integer> list)  {
            if (list.size() == 0) {
                return new int[0];
            }
            int[] ret = new int[list.size()];
            int i = 0;
            for (Integer e : list)
                ret[i++] = e;
            return ret;
        }

        /**
         * Schedules a plain wake-up with no reminders attached. The job that runs will only search
         * for reminders and reschedule.
         */
        static void scheduleAlarm (long time) {
            scheduleJob(time, null);
        }

        /**
         * Both callers go through here. Cancelling every job with this tag before building the new
         * request keeps a single pending reminder job.
         */
        private static void scheduleJob(long time, @Nullable TreeMap<Long,ArrayList<ReminderUtil.ReminderItem>> reminders) {

            if (JobManager.instance().cancelAllForTag("ReminderService")>0) {
                log.info("ReminderService:cancelJob", null);
            }

            // Stays empty when reminders is null, so the resulting job skips the notification
            // branch of onRunJob.
            PersistableBundleCompat args = new PersistableBundleCompat();

            int personalReminders = 0;
            int linkedReminders = 0;

            if (reminders != null) {

                // Marks the job as a delivery run, so onRunJob reads the parallel arrays below
                // before searching again.
                args.putBoolean("REMINDER_ALARM_NOTIFICATION", true);

                // The map is a TreeMap keyed by due time, so firstKey is the earliest time. The
                // time argument is replaced by it, and only the items sharing that exact key are
                // bundled. Later keys are found again by the next run's search.
                time = reminders.firstKey();

                // tag the alarm intent with the LIDs and the note GUIDS so the alarm can check to see if the thing is still valid
                ArrayList<Integer> lids = new ArrayList<>();
                // The four lists grow together, one entry per reminder. onRunJob matches them by
                // index and drops the whole batch if their lengths differ.
                ArrayList<String> guids = new ArrayList<>();
                // Filled from getTitle(). A null here is what counts the item as personal below,
                // and the same value is later passed back to findDueReminder and the notification.
                ArrayList<String> linkedNBGuids = new ArrayList<>();
                ArrayList<Integer> reminderTypeFlags = new ArrayList<>();

                // flagged reminders are counted apart from personal and linked ones
                int flaggedReminders = 0;
                for (ReminderUtil.ReminderItem reminder : reminders.get(reminders.firstKey())) {
                    // getStatus() is what gets stored under the account IDs key. onRunJob hands it
                    // to getAccountForId for the matching index.
                    lids.add(reminder.getStatus());
                    guids.add(reminder.getGuid());
                    linkedNBGuids.add(reminder.getTitle());
                    // Linked items get type flag 1 and all others 0. onRunJob only looks up the
                    // updated GUID when the flag is 0.
                    reminderTypeFlags.add(reminder.linked ? 1 : 0);
                    // Each item adds to exactly one of the three counters. So the arrays below are
                    // written exactly when the first key's list is non-empty.
                    if (reminder.linked) {
                        flaggedReminders++;
                    } else {
                        if (reminder.getTitle() == null) {
                            personalReminders++;
                        } else {
                            linkedReminders++;
                        }
                    }
                }

                // When the list is empty, no arrays are written. onRunJob then finds them missing
                // and logs that no GUIDs are present.
                if (flaggedReminders > 0 || personalReminders > 0 || linkedReminders > 0) {
                    int[] lidsArray = toIntArray(lids);

                    args.putIntArray("EXTRA_REMINDER_TYPE_FLAGS", toIntArray(reminderTypeFlags));
                    args.putIntArray("EXTRA_REMINDER_ACCOUNT_IDS", lidsArray);
                    args.putStringArray("EXTRA_REMINDER_NOTE_GUIDS", guids.toArray(new String[0]));
                    args.putStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS", linkedNBGuids.toArray(new String[0]));
                }
            }

            JobRequest.Builder builder = new JobRequest.Builder("ReminderService");
            // The delay never drops below 1,000 ms. For example, a due time 300 ms in the past
            // gives max(1000, -300) = 1000, so an overdue batch fires about one second later
            // instead of with a negative delay.
            builder.setExact(Math.max(1000,time - System.currentTimeMillis()));
            builder.setExtras(args);
            JobRequest request = builder.build();
            request.schedule();

            // The counters stay zero for a wake-up with no reminders. Flagged (linked) items are
            // not included in this line.
            log.info("personal reminders = " + personalReminders + " linked_reminders = " + linkedReminders + " alarm set for:" + new Date(time), null);
            log.info("scheduleJob time = " + new Date(time).toString(), null);
        }

        @NonNull
        @Override
        protected Result onRunJob(Params params) {

            Context context = getContext();

            // Delivery happens first and the search-and-reschedule part always runs afterwards. So
            // a job that shows notifications also arms the next one.
            if (params != null) {
                PersistableBundleCompat args = params.getExtras();
                if (args.getBoolean("REMINDER_ALARM_NOTIFICATION", false)) {

                    int[] lids = null;
                    if (args.containsKey("EXTRA_REMINDER_ACCOUNT_IDS")) {
                        lids = args.getIntArray("EXTRA_REMINDER_ACCOUNT_IDS");
                    }

                    int[] types = null;
                    if (args.containsKey("EXTRA_REMINDER_TYPE_FLAGS")) {
                        types = args.getIntArray("EXTRA_REMINDER_TYPE_FLAGS");
                    }

                    List<String> guids = null;
                    if (args.containsKey("EXTRA_REMINDER_NOTE_GUIDS")) {
                        // Arrays.asList wraps the stored array, giving the GUIDs list-style size
                        // and get access for the index loop below.
                        guids = Arrays.asList(args.getStringArray("EXTRA_REMINDER_NOTE_GUIDS"));
                    }

                    List<String> linkedNBGuids = null;
                    if (args.containsKey("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS")) {
                        linkedNBGuids = Arrays.asList(args.getStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS"));
                    }

                    log.debug("ReminderService::alarm_notification: " +
                            " accountIds = " + (lids==null? "null" : lids.length) +
                            " guid = " + (guids==null? "null" : guids.size()) +
                            " linkedNBGuid = " + (linkedNBGuids==null? "null" : linkedNBGuids.size()), null);

                    // All four arrays must be present and the same length, since element i of each
                    // describes the same reminder. A mismatch skips every notification in the
                    // batch but still reaches the reschedule below.
                    if (guids != null && linkedNBGuids != null && lids != null && types != null) {
                        if (lids.length == guids.size() &&
                                guids.size() == linkedNBGuids.size() &&
                                guids.size() == types.length) {

                            for (int index = 0; index < guids.size(); index++) {

                                // An index whose account id resolves to no account is skipped with
                                // no log entry.
                                AbstractAccount acct = AppLocator.accountManager().getAccountForId(lids[index]);
                                if (acct != null) {

                                    String reminderGUID = null;
                                    ReminderUtil.ReminderItem reminder = null;

                                    // Flag 0 marks a non-linked item. Its stored GUID is first
                                    // passed through findUpdatedGuid before the due reminder is
                                    // looked up, while flagged items use the stored GUID as is.
                                    if (types[index] == 0) {
                                        reminderGUID = EvernoteService.findUpdatedGuid(acct, guids.get(index), 0);
                                        reminder = ReminderUtil.findDueReminder(acct, reminderGUID, linkedNBGuids.get(index), true);
                                    } else {
                                        reminderGUID = guids.get(index);
                                        reminder = ReminderUtil.findDueReminder(acct, reminderGUID, linkedNBGuids.get(index), true);
                                    }

                                    // A reminder that is no longer found as due, for example after
                                    // being changed or cleared since scheduling, only produces an
                                    // error log.
                                    if (reminder == null) {
                                        log.error("ReminderService::ERROR (reminder not found)" + "notification NOT sent for guid = " + reminderGUID +" linkedNB = "+ linkedNBGuids.get(index), null);
                                    } else {
                                        try {

                                            // The notification shows the due date read now from
                                            // the reminder, not the job's scheduled time.
                                            Date startDate = new Date(reminder.getDueDate());
                                            int type = types[index];

                                            // When notifications are blocked, nothing is shown or
                                            // logged for the item, and it is not retried by this
                                            // run.
                                            if (!NotificationHelper.isNotificationBlocked()) {
                                                NotificationHelper.showReminderNotification(acct, reminderGUID, linkedNBGuids.get(index), startDate);
                                                log.debug("ReminderService::alarm_notification: notification sent for guid = " + reminderGUID +" linkedNB = "+ linkedNBGuids.get(index), null);
                                            }

                                        } catch (Exception e) {
                                            log.error("ReminderService::ERROR alarm_notification: notification NOT sent for guid = " + reminderGUID +" linkedNB = "+ linkedNBGuids.get(index), e);
                                        }
                                    }
                                }

                            }

                        } else {
                            log.error("ReminderService::alarm_notification: arg lists are different lengths", null);
                        }
                    } else {
                        log.error("ReminderService::alarm_notification: no guids present", null);
                    }
                }
            }

            // figure out the current chunk of time to query for reminders
            Date now = new Date();
            // Zeroing the seconds makes the window start at the current minute. For example,
            // 10:17:42 becomes 10:17:00; milliseconds are left unchanged.
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.set(Calendar.SECOND, 0);

            // the query window runs from now to three hours ahead, rounded down to the hour
            Date startDate = cal.getTime();
            cal = Calendar.getInstance();
            cal.setTime(startDate);
            // Adding three hours and then zeroing minutes and seconds pulls the end back to the
            // hour. From 10:17 the end is 13:00, so the window is between two and three hours long
            // depending on the minute.
            cal.add(Calendar.HOUR, 3);

            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            Date endDate = cal.getTime();

            // invalidate the first reminder experiment once any account has reminders
            Pair<Date, Date> window = new Pair<>(startDate, endDate);
            boolean hasReminders = false;
            // The per-account counting only happens while the experiment preference is enabled.
            // The loop stops at the first account with any reminder.
            if (AppPrefs.showFirstReminderExperimentAtXNotes.isEnabled()) {
                Iterator<AbstractAccount> i = TextHelpers.accountIterator();
                while (!hasReminders && i.hasNext()) {
                    AbstractAccount a = i.next();
                    try {
                        // The true argument is the count the logs label personal. Finding one
                        // skips the linked count for that account, and the loop condition then
                        // ends the scan.
                        if (ReminderUtil.countReminders(a, true, false) > 0) {
                            hasReminders = true;
                            log.debug("hasReminders(): ReminderService: has personal reminders", null);
                            continue;
                        }
                    } catch (Exception e) {
                        log.error("hasReminders(): ReminderService: could not get personal reminders", e);
                    }

                    // Each count has its own catch, so a failing lookup for one account or type
                    // does not stop the others from being checked.
                    try {
                        if (ReminderUtil.countReminders(a, false, false) > 0) {
                            hasReminders = true;
                            log.debug("hasReminders(): ReminderService: has linked reminders", null);
                        }
                    } catch (Exception e) {
                        log.error("hasReminders(): ReminderService: could not get linked reminders", e);
                    }
                }
                if (hasReminders) {
                    AppPrefs.showFirstReminderExperimentAtXNotes.reset();
                    log.info("ReminderService.scheduleJob: lets invalidate first reminder experiment since number of reminders is non-zero", null);
                }
            }


            // One map is shared by every account and both reminder types. Items due at the same
            // time are grouped under one key, across accounts.
            TreeMap<Long, ArrayList<ReminderUtil.ReminderItem>> reminders = new TreeMap<>();
            Iterator<AbstractAccount> i = TextHelpers.accountIterator();
            while (i.hasNext()) {
                AbstractAccount a = i.next();
                try {
                    // The personal (true) and linked (false) loads are wrapped separately, so an
                    // error in one still lets the other fill the map.
                    ReminderUtil.loadRemindersInRange(a, true, reminders, window.first, window.second);
                } catch (Exception e) {
                    log.error("ReminderService: could not get personal reminders", e);
                }

                try {
                    ReminderUtil.loadRemindersInRange(a, false, reminders, window.first, window.second);
                } catch (Exception e) {
                    log.error("ReminderService: could not get linked reminders", e);
                }

            }

            // An empty map means nothing is due in the window. That is the only case where the
            // inactivity notification is considered.
            if (reminders.isEmpty()) {
                // if there are no reminders, see if there is inactivity notification to be sent
                {
                    Iterator<AbstractAccount> iMy = TextHelpers.accountIterator();
                    while (iMy.hasNext()) {
                        AbstractAccount thisAccount = iMy.next();
                        // At most one inactivity notification goes out per run. The loop breaks
                        // after the first account that qualifies and records the sent flag.
                        if (InactivityNotifier.shouldSendInactiveNotification(context, thisAccount)) {

                            // The sent flag is stored only after restoreNotifications returns. If
                            // that call throws, the exception leaves onRunJob before the job is
                            // rescheduled.
                            NotificationHelper.restoreNotifications();
                            AppPrefs.userInactiveNotificationSent.setValue(Boolean.TRUE);

                            InactivityNotifier.LOG.info("InactivityReceiver:sendInactiveNotificationIfNeeded notification sent", null);
                            break;
                        }
                    }
                }

                // no reminders found, so check again at the end of the window
                scheduleJob(window.second.getTime(),null);
                log.info("ReminderService: no reminders found for period between " + window.first + " and " + window.second + " alarm set for next interval!", null);
                // SUCCESS is returned in both branches. Retries come from the job scheduled here,
                // not from the job library.
                return Result.SUCCESS;
            }

            log.info("ReminderService: [" + reminders.size() + "] reminder found for period between " + window.first + " and " + window.second, null);

            // Bundles the earliest group, and the successor job fires at that group's due time.
            scheduleJob(reminders.firstKey(), reminders);

            return Result.SUCCESS;
        }

    }

    /**
     * Task actions received as part of the intent
     */
    private boolean handleNotificationAction(Intent intent) {

        boolean nboolHandled = false;
        String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
        String linkedNbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
        // Holds the ids of the notification's pending intents, passed along so NotificationHelper
        // can cancel them together with the notification.
        Bundle nStartActivityIds = intent.getBundleExtra("EXTRA_REMINDER_PENDING_INTENT_IDS");

        Context context = Evernote.getAppContext();

        /* Handle external actions */
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // check to see if an action was specified, and if so honor that instead
            action = intent.getAction();
            // External actions fall back to the active or default account when the intent names
            // none, like onHandleWork does.
            AccountManager aMgr = AppLocator.accountManager();
            AbstractAccount thisAccount = aMgr.getAccountFromIntent(intent);
            if (thisAccount == null) {
                thisAccount = aMgr.getActiveOrDefaultAccount();
            }

            if ("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE".equals(action)) {
                try {
                    String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkedNBguid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    // -1 is the missing marker for the new due date, so an intent without it is
                    // rejected along with one lacking a GUID.
                    long newDueDate = intent.getLongExtra("EXTRA_REMINDER_NEW_DUE_DATE", -1);
                    if (TextUtils.isEmpty(guid) || newDueDate == -1) {
                        log.error("ReminderService: external date change, guid or date invalid", null);
                    } else {
                        log.debug("ReminderService: external date change for guid = " + guid + " time = " + newDueDate, null);
                        // The callback receives this service and completes the flow
                        // asynchronously. This method only starts the task and returns.
                        ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(), thisAccount, guid, linkedNBguid, new ReminderDateChangeCallback(this));
                        reminderAsyncTask.changeDueDate(newDueDate, true, true, false);
                    }
                } catch (Exception e) {
                    log.debug("ReminderService: external date change", e);
                }
                nboolHandled = true;
            } else if ("com.evernote.client.ReminderService.action.REMOVE_REMINDER".equals(action)) {
                try {
                    String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkedNBguid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (TextUtils.isEmpty(guid)) {
                        log.error("ReminderService: external remove reminder, guid invalid", null);
                    } else {
                        boolean notifyUser = false;
                        // The user is notified only when the reminder currently exists with a
                        // non-zero due date. A missing reminder or one with no date is still
                        // removed, silently.
                        final ReminderUtil.ReminderItem reminder = ReminderUtil.findDueReminder(thisAccount, guid, linkedNBguid, false);
                        if (reminder != null && reminder.getDueDate() != 0) {
                            notifyUser = true;
                        }

                        log.debug("ReminderService: external remove reminder for guid = " + guid, null);
                        ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(), thisAccount, guid, linkedNBguid, new ReminderRemoveCallback(this, notifyUser));
                        reminderAsyncTask.removeReminder(true, true, false);
                    }
                } catch (Exception e) {
                    log.debug("ReminderService: external remove reminder", e);
                }
                nboolHandled = true;
            } else if ("com.evernote.client.ReminderService.action.MARK_DONE".equals(action)) {
                try {
                    String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkedNBguid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (TextUtils.isEmpty(guid)) {
                        log.error("ReminderService: external mark done reminder, guid invalid", null);
                    } else {
                        log.debug("ReminderService: external mark done reminder for guid = " + guid, null);

                        boolean showDone = false;
                        final ReminderUtil.ReminderItem reminder = ReminderUtil.findDueReminder(thisAccount, guid, linkedNBguid, false);
                        // Same rule as for removal: the done confirmation is shown only when there
                        // was a dated reminder to complete.
                        if (reminder != null && reminder.getDueDate() != 0) {
                            showDone = true;
                        }
                        ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(), thisAccount, guid, linkedNBguid, new ReminderMarkDoneCallback(this, showDone));
                        reminderAsyncTask.markDone(true, true);
                    }
                } catch (Exception e) {
                    log.debug("ReminderService: external mark done reminder", e);
                }
                nboolHandled = true;
            } else if ("com.evernote.client.ReminderService.action.MARK_UNDONE".equals(action)) {
                try {
                    String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    String linkedNBguid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                    if (TextUtils.isEmpty(guid)) {
                        log.error("ReminderService: external mark undone reminder, guid invalid", null);
                    } else {
                        log.debug("ReminderService: external mark undone reminder for guid = " + guid, null);
                        boolean showSnoozed = false;
                        final ReminderUtil.ReminderItem reminder = ReminderUtil.findDueReminder(thisAccount, guid, linkedNBguid, false);
                        if (reminder != null && reminder.getDueDate() != 0) {
                            showSnoozed = true;
                        }
                        ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(getApplicationContext(), thisAccount, guid, linkedNBguid, new ReminderMarkUndoneCallback(this, showSnoozed));
                        reminderAsyncTask.markUndone(true, true);
                    }
                } catch (Exception e) {
                    log.debug("ReminderService: external mark undone reminder", e);
                }
                nboolHandled = true;
            }
        }


        if (nboolHandled) {
            return true;
        }
        /* Handle actions from reminder notifications */

        boolean isItem = intent.getBooleanExtra("EXTRA_REMINDER_TYPE_FLAG", false);
        boolean isFleFirstReminder = intent.getBooleanExtra("EXTRA_IS_FLE_FIRST_REMINDER", false);


        AccountManager aMgr = AppLocator.accountManager();
        AbstractAccount activeAccount = aMgr.getAccountFromIntent(intent);
        if (activeAccount == null) {
            activeAccount = aMgr.getActiveOrDefaultAccount();
        }

        // The first matching flag wins, in this order: cleared, done, show note, delay. An intent
        // with none of them is left unhandled.
        if (intent.getBooleanExtra("REMINDER_USER_CLEARED_NOTIFICATION", false)) {

            try {
                log.info("ReminderService: user cleared notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNbGuid, null);

                // The GUID's hashCode serves as the notification id, the same value put on the
                // view intent below.
                NotificationHelper.cancelPendingIntents(activeAccount, noteGuid, linkedNbGuid, noteGuid.hashCode(), nStartActivityIds);

            } catch (Exception e) {
                log.error("ReminderService: error during handling cleared notification", e);
            }

            // Tracking sits outside the try, so the event is recorded even when cancelling the
            // notification fails.
            if (isFleFirstReminder) {
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_notification_dismissed");
            } else {
                EventTracker2.trackEvent("notification", "reminder", "dismissed");
            }
            return true;

        } else if (intent.getBooleanExtra("REMINDER_USER_CLICKED_DONE", false)) {

            try {
                log.info("ReminderService: user clicked done on notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNbGuid, null);

                NotificationHelper.cancelReminderNotification(activeAccount, noteGuid, linkedNbGuid, nStartActivityIds);

                if (!isItem) {
                    // Completing the reminder happens after the notification is cancelled. An
                    // exception here is logged, and the mark-done event is still tracked.
                    ReminderAsyncTask.completeReminder(context, activeAccount, noteGuid, linkedNbGuid, true, true);
                }

                log.info("ReminderService: user clicked on done handled,returning", null);

            } catch (Exception e) {
                log.error("ReminderService: error during handling click done", e);
            }

            if (isFleFirstReminder) {
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_mark_done");
            } else {
                EventTracker2.trackEvent("notification", "reminder", "mark_done");
            }

            return true;

        } else if (intent.getBooleanExtra("REMINDER_USER_SHOW_NOTE", false)) {

            try {
                log.info("ReminderService: user clicked on notification noteguid = " + noteGuid + " linkedNBGuid = " + linkedNbGuid, null);

                NotificationHelper.cancelPendingIntents(activeAccount, noteGuid, linkedNbGuid, noteGuid.hashCode(), nStartActivityIds);

                if (!isItem) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, outside any activity.
                    Intent noteintent = new Intent(Intent.ACTION_VIEW);
                    AppLocator.accountManager().putAccountToIntent(noteintent, activeAccount);
                    noteintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = NoteLinkUtils.buildEvernoteViewUri(activeAccount, noteGuid, linkedNbGuid);
                    EvernoteProvider.prepareUri(uri);
                    noteintent.setData(uri);
                    // Carries the same id the notification was posted under, derived from the GUID
                    // hash.
                    noteintent.putExtra("notification_id", noteGuid.hashCode());
                    context.startActivity(noteintent);
                }

                log.info("ReminderService: user clicked on notification handled,returning", null);

            } catch (Exception e) {
                log.error("ReminderService: error during handling click notification", e);
            }

            if (isFleFirstReminder) {
                EventTracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_notification_opened");
            } else {
                EventTracker2.trackEvent("notification", "reminder", "opened");
            }

            return true;

        } else if (intent.getBooleanExtra("REMINDER_USER_DELAY_ONE_HOUR", false)) {

            try {

                log.info("ReminderService: user clicked done on notification task guid = " + noteGuid, null);

                // This branch tracks no analytics event, unlike the other three.
                NotificationHelper.cancelReminder(activeAccount, noteGuid, linkedNbGuid, nStartActivityIds);

            } catch (Exception e) {
                log.error("ReminderService: error during handling click notification", e);
            }

            return true;

        }
        return false;
    }

    /**
     * Only enqueues work when an account is active. The first-time flag keeps a repeated boot
     * start from running twice in one process.
     */
    public static void startOnBoot() {
        AccountManager accountManager = AppLocator.accountManager();
        if (accountManager.hasActiveAccount()) {
            log.debug("OnBoot:Launching reminder service", null);
            Intent intent = new Intent();
            intent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
            EvernoteJobIntentService.enqueue(ReminderService.class, intent);
            log.debug("OnBoot:Launched reminder service", null);
        }
    }

    /**
     * Holds a service intent nested as an extra. Broadcasts built by wrapIntent reach the
     * job-intent queue through this receiver.
     */
    public static final class StartReminderServiceReceiver extends BroadcastReceiver {

        public static Intent wrapIntent(Intent intent) {
            // The target intent is carried whole as a parcelable extra. onReceive reads it back
            // under the same key.
            return new Intent(Evernote.getAppContext(), StartReminderServiceReceiver.class)
                    .putExtra("EXTRA_INTENT", intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Intent serviceIntent = intent.getParcelableExtra("EXTRA_INTENT");
            // A broadcast without the nested intent is logged and dropped, so nothing is enqueued.
            if (serviceIntent == null) {
                log.error("Intent didn't contain the service intent", null);
                return;
            }
            enqueueWork(serviceIntent);
        }
    }
}
