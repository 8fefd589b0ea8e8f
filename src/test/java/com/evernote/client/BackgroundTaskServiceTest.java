/*
 * Tests planning of the all-tasks background job through android-job's JobManager. launch() plans
 * a request tagged BackgroundTaskService_ALL, and running it succeeds and plans exactly one next
 * run, between 1 second and 8 hours away, that needs a connected network. A second launch in the
 * same process adds nothing. setUp resets the app component and forgets programs queued by earlier
 * tests.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The background tasks, launched as the app's start launches them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskServiceTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    public void theFirstRunAfterTheStartPlansTheNextFullRunWithinEightHoursOnANetwork() {
        // a new process: nothing has run yet
        BackgroundTaskService.resetStarted();
        // resetStarted comes first so that launch plans the first run.
        BackgroundTaskService.launch();
        JobRequest first = JobManager.instance().getAllJobRequestsForTag("BackgroundTaskService_ALL").iterator().next();
        // runJob runs the planned job on the test thread and returns its result.
        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(first.getJobId()));

        Set<JobRequest> planned = JobManager.instance().getAllJobRequestsForTag("BackgroundTaskService_ALL");
        assertEquals(1, planned.size());
        JobRequest next = planned.iterator().next();
        // getStartMs is the delay in milliseconds before the run may start.
        assertTrue("next run in " + next.getStartMs(), next.getStartMs() >= 1000 && next.getStartMs() <= TimeUnit.HOURS.toMillis(8));
        assertEquals(JobRequest.NetworkType.CONNECTED, next.requiredNetworkType());
        // a second launch in the same process plans nothing more
        BackgroundTaskService.launch();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("BackgroundTaskService_ALL").size());
    }
}
