/*
 * Runs the app's periodic background work as a job, keeping its schedule in the job library under
 * two tags, a local run and an all run. launch() schedules an immediate first-time all job. Unless
 * that run finds itself redundant, onRunJob does the welcome-notification and preload work and
 * schedules a local job when welcome notifications fall due before the next all run. It then
 * reschedules the all job, and runs server work only on a later all run. The static started flag
 * and the count of pending all jobs stop a first-time run from stacking on an existing schedule.
 * For premium or business accounts, a tester pref can replace the 8-hour interval.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobUtil;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.abtest.ExperimentManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.MessageManager;
import com.evernote.messages.WelcomeNotificationsUtil;
import com.evernote.sync.SyncTaskManager;
import com.evernote.util.AppLocator;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ErrorReporter;
import com.evernote.util.PromoManager;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.Random;
import java.util.Set;

/**
 * Periodic background tasks.
 */
public class BackgroundTaskService extends Job {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(BackgroundTaskService.class);

    /**
     * Keys for the job extras that onRunJob reads back; a missing boolean key reads as false.
     */
    private static final String TAG_RUN_IF_FIRST_TIME = "RUN_IF_FIRST_TIME";
    private static final String TAG_TASK_TYPE = "TASK_TYPE";
    private static final String TAG_RESCHEDULE_ALL_TASK = "RESCHEDULE_ALL_TASK";

    /**
     * Shared by launch and onRunJob; it is set once a run gets past the redundancy check and
     * cleared only by resetStarted.
     */
    protected static volatile boolean started = false;

    /**
     * Each value's job tag groups its requests so they can be counted and cancelled together,
     * while name() is what gets stored in the extras.
     */
    public enum TaskType {
        LOCAL("BackgroundTaskService_LOCAL"),
        ALL("BackgroundTaskService_ALL");

        private final String mJobTag;
        TaskType(String tag) {
            mJobTag = tag;
        }
        public String getJobTag() {
            return mJobTag;
        }
    }

    /**
     * Steps run in order inside one try, so an exception in an early step skips the rest; it is
     * logged and never reaches onRunJob.
     */
    private void doServerTasks() {
        try {
            DiagnosticsReporter.logDebug(LOG, "doServerTasks - called");

            StorageMigrationJob.runIfNeeded(getContext());

            SyncTaskManager.runTasks();

            /**
             * Show background notifications
             */
            final MessageManager mm = MessageManager.getInstance2();
            mm.showBackgroundNotifications(getContext().getApplicationContext());
            mm.refreshAsync(false, true);
            //initialize GCM registration
            EvernoteGCM.getInstance().register();

            //fire ab test update
            boolean hasOverrideInterval = AppPrefs.TestPrefs.overrideBackgroundUpdateInterval.getValue() != null;
            // The split test is told whether a tester interval override is set.
            ExperimentManager.getSplitTest().backgroundUpdate(hasOverrideInterval);
        } catch (Exception e) {
            LOG.error("doServerTasks error", e);
        }
    }

    /**
     * Same catch-and-log pattern as doServerTasks, so this never throws into onRunJob.
     */
    private void doNonServerTasks() {
        try {
            DiagnosticsReporter.logDebug(LOG, "doNonServerTasks");

            final Context context = getContext().getApplicationContext();

            /**
             * Show welcome notifications.
             */
            MessageManager.getInstance2().showWelcomeNotifications(context);

            /**
             * Preload
             */
            PromoManager.fetchPreloadFlag(true);
        } catch (Exception e) {
            LOG.error("doNonServerTasks error", e);
        }
    }

    @Override
    protected @NonNull
    Result onRunJob(Params params) {
        final long startTime = System.currentTimeMillis();
        // Since result is never changed, the catch below also returns SUCCESS, so a failed run is
        // not reported as a failure to the job manager.
        Result result = Result.SUCCESS;
        try {
            getContext().getApplicationContext();
            boolean runIfFirstTime = params.getExtras().getBoolean(TAG_RUN_IF_FIRST_TIME, false);
            // A first-time request is dropped when this process already ran a job or an all job is
            // already pending.
            if (runIfFirstTime && (started || isAllTaskScheduled())) {
                LOG.info("BackgroundTaskService: Service is already scheduled, return", null);
                return Result.SUCCESS;
            }

            started = true;

            //If the task was a local task, we still want to schedule the next one, but the rest of the logic gets skipped
            String taskString = params.getExtras().getString(TAG_TASK_TYPE, null);
            // Anything other than LOCAL counts as an all task, including a missing extra:
            // TextUtils.equals(null, "LOCAL") is false, so isAllTask is true.
            boolean isAllTask = !TextUtils.equals(taskString, TaskType.LOCAL.name());

            doNonServerTasks();
            scheduleNextLocalTaskIfNeeded();

            boolean rescheduleAllTask = params.getExtras().getBoolean(TAG_RESCHEDULE_ALL_TASK, false);
            // A plain LOCAL run leaves the pending all job alone; scheduleJobAt cancels any job
            // under the same tag before adding the new one.
            if (runIfFirstTime || isAllTask || rescheduleAllTask) {
                scheduleJobAt(getNextAllTaskTime(runIfFirstTime), TaskType.ALL);
                LOG.info("BackgroundTaskService: nextAllTaskAlarm scheduled", null);
            }

            // Don't run server tasks on the first-time run
            if (!runIfFirstTime && isAllTask) {
                doServerTasks();
            }
            return Result.SUCCESS;
        } catch (Exception e) {
            LOG.error("BackgroundTaskService error", e);
            ErrorReporter.reportException(e);
            return result;
        } finally {
            // Runs on the early return and on exceptions too, so every run logs its duration.
            final long runTime = System.currentTimeMillis() - startTime;
            LOG.debug("BackgroundTaskService: total time to run = " + runTime + " millis", null);
        }
    }


    //=== Tasktype logic

    private static long getNextAllTaskTime(boolean runIfFirstTime) {
        // Despite its name, the value is an absolute time in epoch milliseconds.
        long delayMillis;
        // Eight hours is 28,800,000 ms, which fits in an int.
        final int interval = TimeUtils.hoursToMillis(8);
        // First-time runs pick a random point in [now, now + 8h), for example now + 3h, so
        // launches don't all fire together; later runs use exactly now + 8h.
        if (runIfFirstTime) {
            // Schedule something randomly within the interval when starting the app
            delayMillis = System.currentTimeMillis() + new Random().nextInt(interval);
        } else {
            delayMillis = System.currentTimeMillis() + interval;
        }

        // A tester delay overrides the interval
        long testerDelay = getTesterDelay();
        // A positive tester delay replaces both cases, e.g. 30 s gives now + 30,000 ms.
        if (testerDelay > 0) {
            delayMillis = System.currentTimeMillis() + testerDelay;
        }
        return delayMillis;
    }

    /**
     * Returns -1 unless the account is premium or business and the pref holds an integer of
     * seconds, e.g. "30" becomes 30,000 ms. A non-integer shows a toast and keeps -1. Zero or
     * negative input yields a value that callers, testing for > 0, ignore.
     */
    private static long getTesterDelay() {
        // testers can override the background task interval
        long delayMillis = -1;
        if (AppLocator.features().isPremium() || AppLocator.features().isBusiness()) {
            String backgroundTaskDelay = AppPrefs.TestPrefs.overrideBackgroundUpdateInterval.getValue();
            if (backgroundTaskDelay != null) {
                try {
                    delayMillis = TimeUtils.secondsToMillis(Integer.valueOf(backgroundTaskDelay));
                } catch (NumberFormatException exc) {
                    ToastUtils.showToast(R.string.invalid_no_number, 1, 0);
                    LOG.error("tester didn't input an integer", null);
                }
            }
        }
        return delayMillis;
    }

    //=== Helper methods

    public static void resetStarted() {
        // Lets a later launch or first-time run schedule again.
        started = false;
    }

    private static boolean isAllTaskScheduled() {
        Set<JobRequest> allRequests = JobManager.instance().getAllJobRequestsForTag(TaskType.ALL.getJobTag());
        return allRequests.size() > 0;
    }

    public static void launch() {
        // Does nothing if a run already happened in this process or an all job is pending.
        if (!started && !isAllTaskScheduled()) {
            LOG.debug("Attempting to launch BackgroundTaskService", null);
            // Schedules an all job marked first-time, to run almost at once.
            scheduleJob(TaskType.ALL, true, false);
        }
    }

    public static void onUserLoggedIn() {
        LOG.debug("User logged in, schedule local tasks", null);
        scheduleNextLocalTaskIfNeeded();
    }

    public static void onUserLoggedOut() {
        LOG.debug("User logged out, cancel local tasks", null);
        cancelJob(TaskType.LOCAL);
    }

    /**
     * Schedules a local job only when the next welcome-notification time is positive and strictly
     * earlier than a freshly computed next all time. Example: welcome due at now + 2h against now
     * + 8h gives a local job at now + 2h; a time of zero or less is skipped.
     */
    private static void scheduleNextLocalTaskIfNeeded() {
        long localTime = -1;
        long allTaskTime = getNextAllTaskTime(false);
        long localTaskTime = WelcomeNotificationsUtil.getNextNotificationTime();
        long testerDelay = getTesterDelay();

        // A positive tester delay replaces the welcome time as now + delay.
        if (testerDelay > 0) {
            localTaskTime = System.currentTimeMillis() + testerDelay;
        }

        if (localTaskTime > 0 && localTaskTime < allTaskTime) {
            localTime = localTaskTime;
            scheduleJobAt(localTime, TaskType.LOCAL);
        } else {
            LOG.info("scheduleNextLocalTaskIfNeeded - no special local needs so skipping", null);
        }
    }

    //=== Static methods to access job

    public static void scheduleJob(@NonNull TaskType taskType, boolean runIfFirstTime, boolean rescheduleAllTask) {
        // Unlike scheduleJobAt, this cancels nothing, and it stores all three flags, so onRunJob
        // sees the caller's runIfFirstTime and rescheduleAllTask.
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putBoolean(TAG_RUN_IF_FIRST_TIME, runIfFirstTime);
        extras.putString(TAG_TASK_TYPE, taskType.name());
        extras.putBoolean(TAG_RESCHEDULE_ALL_TASK, rescheduleAllTask);

        // setExact(1L) asks for the job to run about 1 ms from now.
        new JobRequest.Builder(taskType.getJobTag())
                .setExtras(extras)
                .setExact(1L)
                .build().schedule();
    }

    private static void scheduleJobAt(long time, TaskType taskType) {
        // Cancelling first leaves one pending job for this tag from this path.
        cancelJob(taskType);
        //schedule at least 1 second
        long delayMs = Math.max(1000, time - System.currentTimeMillis());
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // Only the task type is stored, so runs scheduled here read runIfFirstTime and
        // rescheduleAllTask as false.
        extras.putString(TAG_TASK_TYPE, taskType.name());

        // A window whose start equals its end asks for the job at exactly that delay.
        JobRequest.Builder jobRequestBuilder = new JobRequest.Builder(taskType.getJobTag())
                .setExecutionWindow(delayMs, delayMs)
                .setExtras(extras);

        // All jobs carry the server work, so they wait for a network connection; local jobs don't.
        if (TaskType.ALL.equals(taskType)) {
            //require connection
            jobRequestBuilder = jobRequestBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        }

        jobRequestBuilder
                .build()
                .schedule();
        // Logs the relative delay, not the absolute time.
        LOG.info("BackgroundTaskService: scheduleJob time = " + JobUtil.timeToString(delayMs) + " TaskType:" + taskType, null);
    }

    public static void cancelAll() {
        cancelJob(TaskType.LOCAL);
        cancelJob(TaskType.ALL);
    }

    private static void cancelJob(TaskType taskType) {
        // cancelAllForTag returns how many requests it cancelled, so this logs only when something
        // was pending.
        if (JobManager.instance().cancelAllForTag(taskType.getJobTag()) > 0) {
            LOG.info("BackgroundTaskService:cancelJob TaskType:" + taskType, null);
        }
    }
}
