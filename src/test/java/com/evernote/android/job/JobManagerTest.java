/*
 * Checks JobManager from scheduling to running. A JobRequest scheduled here is planted with the
 * platform JobScheduler and kept by the manager until runJob handles it. Each test gets a fresh
 * manager with one creator that makes a recording job for every tag except Unknown. That job
 * returns nextResult, so a test can steer what happens after a run. Further tests cover backoff
 * rescheduling, replacing and cancelling by tag, the daily window arithmetic and the JSON form of
 * the extras.
 */
package com.evernote.android.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    /**
     * Each run appends tag:extra:failureCount, so the list's string form shows the run order and
     * the failure count each run saw.
     */
    private final List<String> ran = new ArrayList<>();
    /**
     * Read at run time, so a test can change it between two runs of the same request.
     */
    private Job.Result nextResult = Job.Result.SUCCESS;
    private JobManager manager;
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        // The manager is a process singleton; each test gets a new one for its own application.
        java.lang.reflect.Field field = JobManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        manager = JobManager.create(context);
        // Returning null for Unknown leaves that tag without a job.
        manager.addJobCreator(tag -> "Unknown".equals(tag) ? null : new Job() {
            @Override
            protected Result onRunJob(Params params) {
                ran.add(params.getTag() + ":" + params.getExtras().getString("key", null) + ":" + params.getFailureCount());
                return nextResult;
            }
        });
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void scheduledRequestIsPlantedKeptAndRunOnce() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("key", "value");
        // The 1000 to 2000 ms window maps to the platform job's minimum latency and maximum
        // execution delay, as the next lines check.
        int id = new JobRequest.Builder("Tag").setExtras(extras).setExecutionWindow(1000, 2000).build().schedule();

        JobInfo info = scheduler.getPendingJob(id);
        assertEquals(1000, info.getMinLatencyMillis());
        assertEquals(2000, info.getMaxExecutionDelayMillis());
        assertEquals(1, manager.getAllJobRequestsForTag("Tag").size());

        // A successful run removes the request, so the tag's list is empty and a second runJob of
        // the same id returns null.
        assertEquals(Job.Result.SUCCESS, manager.runJob(id));
        assertEquals("[Tag:value:0]", ran.toString());
        assertTrue(manager.getAllJobRequestsForTag("Tag").isEmpty());
        assertNull(manager.runJob(id));
    }

    @Test
    public void aPlantedOneOffIsKeptByThePlatformOverAReboot() {
        int id = new JobRequest.Builder("Tag").setExecutionWindow(1000, 2000).build().schedule();

        // A one-off request is planted as persisted, so the platform keeps it over a reboot.
        assertTrue(scheduler.getPendingJob(id).isPersisted());
    }

    @Test
    public void rescheduleKeepsTheRequestWithABackoffAndCountsTheFailure() {
        int id = new JobRequest.Builder("Tag").setExact(1).build().schedule();
        // RESCHEDULE keeps the request, counts one failure and plants it again with
        // JobRequest.BACKOFF_MS as its delay. The next run sees failure count 1, and FAILURE then
        // drops the request.
        nextResult = Job.Result.RESCHEDULE;
        manager.runJob(id);

        JobRequest again = manager.getJobRequest(id);
        assertEquals(1, again.getFailureCount());
        assertEquals(JobRequest.BACKOFF_MS, scheduler.getPendingJob(id).getMinLatencyMillis());
        nextResult = Job.Result.FAILURE;
        manager.runJob(id);
        assertEquals("[Tag:null:0, Tag:null:1]", ran.toString());
        assertNull(manager.getJobRequest(id));
    }

    @Test
    public void updateCurrentReplacesAndCancelDropsRequestsOfTheTag() {
        new JobRequest.Builder("Tag").setExact(5000).build().schedule();
        // setUpdateCurrent makes this request replace the earlier one of the same tag, so only one
        // remains and cancelAllForTag reports one.
        int second = new JobRequest.Builder("Tag").setExact(5000).setUpdateCurrent(true).build().schedule();
        assertEquals(1, manager.getAllJobRequestsForTag("Tag").size());
        new JobRequest.Builder("Other").setExact(5000).build().schedule();

        assertEquals(1, manager.cancelAllForTag("Tag"));
        // Cancelling also removes the planted platform job.
        assertNull(scheduler.getPendingJob(second));
        // By tag: a start-up thread of an earlier test may still schedule the app's own jobs here.
        assertEquals(0, manager.getAllJobRequestsForTag("Tag").size());
        assertEquals(1, manager.getAllJobRequestsForTag("Other").size());
    }

    @Test
    public void requestWithoutCreatorIsDropped() {
        // The creator gives no job for this tag, so runJob returns null and the request is
        // dropped.
        int id = new JobRequest.Builder("Unknown").setExact(1).build().schedule();
        assertNull(manager.runJob(id));
        assertNull(manager.getJobRequest(id));
    }

    @Test
    public void dailyWindowIsTodayUntilItsEndThenTomorrow() {
        // Now is 08:00 local time, and windowFrom returns the delays from now to the window's
        // start and end. 09:00 to 10:00 gives 1 h and 2 h. A window already open, 07:00 to 09:00,
        // starts at once and ends in 1 h. One that ended at 07:00 moves to tomorrow's 01:00, 24 +
        // 1 - 8 = 17 h away. With the last flag set, 09:00 is taken tomorrow, 25 h away.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 1, 8, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long now = calendar.getTimeInMillis();
        long hour = TimeUnit.HOURS.toMillis(1);

        long[] later = DailyJob.windowFrom(now, 9 * hour, 10 * hour, false);
        assertEquals(hour, later[0]);
        assertEquals(2 * hour, later[1]);
        long[] inside = DailyJob.windowFrom(now, 7 * hour, 9 * hour, false);
        assertEquals(0, inside[0]);
        assertEquals(hour, inside[1]);
        long[] passed = DailyJob.windowFrom(now, 1 * hour, 7 * hour, false);
        assertEquals(17 * hour, passed[0]);
        long[] next = DailyJob.windowFrom(now, 9 * hour, 10 * hour, true);
        assertEquals(25 * hour, next[0]);
    }

    @Test
    public void extrasSurviveTheirJsonForm() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putIntArray("ids", new int[]{3, 4});
        extras.putStringArray("guids", new String[]{"a", null});
        // 1L << 40 does not fit an int, so the long must keep its type through JSON; reading it
        // with getInt gives the default -1. The null inside the string array also survives.
        extras.putLong("long", 1L << 40);
        extras.putBoolean("flag", true);
        PersistableBundleCompat read = PersistableBundleCompat.fromJson(extras.saveToJson());
        assertEquals(4, read.getIntArray("ids")[1]);
        assertNull(read.getStringArray("guids")[1]);
        assertEquals(1L << 40, read.getLong("long", 0));
        assertTrue(read.getBoolean("flag", false));
        assertEquals(-1, read.getInt("long", -1));
    }
}
