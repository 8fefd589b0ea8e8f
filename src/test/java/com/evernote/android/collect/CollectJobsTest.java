/*
 * Runs the collect feature's jobs in Robolectric for a signed-in, month-old account in the collect
 * test group. The tests cover a new picture being collected and announced, a blocked user's daily
 * unblock job, saving an image from its notification, the nightly clean-up, and the upgrade step
 * at process start. Each test starts from CollectTestSupport.start, which resets the service
 * locator, the collect manager and the job manager, grants storage, and puts in a page engine that
 * titles every page "Invoice". Jobs are found by tag and run straight through JobManager.runJob,
 * so each step is checked right after it runs.
 */
package com.evernote.android.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.android.arch.appstart.MainProcessNameProvider;
import com.evernote.android.collect.availability.CollectEligibility;
import com.evernote.android.collect.availability.SplitTestGroup;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.notification.NotificationActionReceiver;
import com.evernote.android.media.processor.MediaProcessorDecision;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The collect jobs that the JobManager runs by their tags, and the upgrade step at process start, for a signed-in user in the test group that has Collect. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CollectManager manager;

    @Before
    public void eligibleUser() {
        manager = CollectTestSupport.start(app);
        // a month-old account in the test group that has Collect
        AccountInfoPreferenceFragmentTest.signIn(4201).getSessionInfo()
                .setAccountCreatedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30), true);
        // Forces the group that has Collect, in place of the group the experiment would otherwise
        // pick.
        Experiment.COLLECT_TEST.getBaseTest().setOverrideGroup(SplitTestGroup.B_COLLECT.getGroupName());
        TestGroups.clearEnabledGroups();
    }

    @Test
    public void newPictureIsCollectedByTheForegroundServiceAndAnnounced() throws Exception {
        // not the first run, which only scans backwards
        manager.getStorage().incrementJobRunCount();
        Uri picture = CollectTestSupport.picture(app, "new.png");
        manager.scheduleCollect(CollectImagesJobType.ONLY_PASSED_URIS, Collections.singletonList(picture));
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("CollectImagesJob").iterator().next();

        // The job only hands the work on; the picture is collected by the service that the job
        // starts.
        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(request.getJobId()));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CollectImagesForegroundService.class.getName(), start.getComponent().getClassName());
        // onHandleIntent is called directly, so the service's work runs on the test thread before
        // the checks below.
        Robolectric.buildIntentService(CollectImagesForegroundService.class, start).create().get().onHandleIntent(start);

        assertEquals(1, manager.getImageRepository().getVisibleImages().size());
        // The title comes from the page engine in CollectTestSupport, whose page XML names every
        // page "Invoice".
        assertEquals("Invoice", manager.getImageRepository().getVisibleImages().get(0).getTitle());
        assertEquals(1, manager.getStorage().getNewImagesToReviewCount());
        // Two runs are counted: one added before scheduling and one added by this job.
        assertEquals(2, manager.getStorage().getJobRunCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Fails unless exactly one request has the tag, so it also checks that no job was scheduled
     * twice.
     */
    private static JobRequest only(String tag) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        assertEquals(1, requests.size());
        return requests.iterator().next();
    }

    @Test
    public void aBlockedUserGetsTheDailyUnblockJobWhichStopsOnceTheBlockRanOut() throws Exception {
        // blocked yesterday (a block lasts three weeks)
        manager.getStorage().setBlockedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        assertEquals(CollectEligibility.BLOCKED, AppLocator.features().getCollectEligibility());
        manager.scheduleCollect(CollectImagesJobType.ONLY_PASSED_URIS, Collections.<Uri>emptyList());
        // The collect job fails while the user is blocked, and an unblock job is pending
        // afterwards.
        assertEquals(Job.Result.FAILURE, JobManager.instance().runJob(only("CollectImagesJob").getJobId()));

        // still blocked: the job plans itself for the next day
        JobRequest unblock = only("UnblockCollectJob");
        JobManager.instance().runJob(unblock.getJobId());
        JobRequest tomorrow = only("UnblockCollectJob");
        // There is still one request but with a new id: the job that ran is done, and the request
        // for the next day has taken its place.
        assertTrue(tomorrow.getJobId() != unblock.getJobId());

        // a month later the block has run out: it is lifted and the job stops
        manager.getStorage().setBlockedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        JobManager.instance().runJob(tomorrow.getJobId());
        assertFalse(manager.getStorage().isCollectBlocked());
        assertTrue(JobManager.instance().getAllJobRequestsForTag("UnblockCollectJob").isEmpty());
    }

    @Test
    public void saveFromTheNotificationFilesANoteForTheImageAndTakesItOutOfReview() throws Exception {
        CollectImage image = CollectTestSupport.collect(app, manager);
        app.sendBroadcast(NotificationActionReceiver.Companion.newSaveIntent(app, 7, image.getId()));
        // Idling the main looper delivers the broadcast, after which the notification-action job
        // below is pending.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(only("CollectNotificationActionJob").getJobId()));

        assertTrue(manager.getImageRepository().getVisibleImages().isEmpty());
        assertEquals(MediaProcessorDecision.SAVED, manager.getMediaProcessor().getItems().blockingGet().get(0).getDecision());
        JobRequest note = only("ENOperationJob");
        assertEquals(CollectContentProvider.createUri(image).toString(), note.getExtras().getString(Intent.EXTRA_STREAM, null));
    }

    @Test
    public void dailyCleanUpDropsDecidedImagesAndStrayFiles() throws Exception {
        CollectImage image = CollectTestSupport.collect(app, manager);
        manager.getImageRepository().changeDecision(image, MediaProcessorDecision.SAVED).blockingGet();
        File dir = manager.getStorage().getStorageDir();
        assertTrue(new File(dir, "stray.png").createNewFile());

        // the manager's start plans the clean-up on a background thread
        for (int i = 0; i < 600 && JobManager.instance().getAllJobRequestsForTag("CollectCleanUpJob").isEmpty(); i++) {
            Thread.sleep(50);
        }
        JobManager.instance().runJob(only("CollectCleanUpJob").getJobId());

        assertTrue(manager.getMediaProcessor().getItems().blockingGet().isEmpty());
        // Both files are gone: the saved image's file and the stray file that no record tracks.
        assertEquals(0, dir.listFiles().length);
        // planned again for the next night
        only("CollectCleanUpJob");
    }

    @Test
    public void theFirstStartAfterAnUpgradeCountsTheFirstScanAsDone() throws Exception {
        // the older version never ran the collect job
        app.getSharedPreferences("app_version_code_main", Context.MODE_PRIVATE).edit().putInt("PREF_VERSION_CODE", 1600).commit();
        // Cleared before and after, so the process set while the provider below starts does not
        // carry over into other tests.
        AppProcess.setCurrent(null);
        try {
            Robolectric.buildContentProvider(MainProcessNameProvider.class).create();
            // Waits up to about 30 seconds (600 × 50 ms) for the start steps, which run off the
            // test thread, to change the run count.
            for (int i = 0; i < 600 && manager.getStorage().getJobRunCount() == 0; i++) {
                Thread.sleep(50);
            }
        } finally {
            AppProcess.setCurrent(null);
        }
        assertEquals(1, manager.getStorage().getJobRunCount());
        // The upgrade records one run and also clears the flag for the scan of recent images.
        assertFalse(app.getSharedPreferences("collect_prefs", Context.MODE_PRIVATE).getBoolean("PREF_RECENT_IMAGES_SCAN_REQUIRED", true));
    }
}
