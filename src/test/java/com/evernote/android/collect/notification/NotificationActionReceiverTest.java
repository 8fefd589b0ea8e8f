/*
 * Checks that the collect notification's review and save intents, broadcast to the application,
 * reach NotificationActionReceiver and lead to the right screen or job. Broadcasts are delivered
 * only when the main looper is idled, so each test idles it before reading what was started or
 * scheduled. The save path is checked through two things: the JobManager's requests for the
 * CollectNotificationActionJob tag, and the UI update broadcast sent last.
 */
package com.evernote.android.collect.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

/** The collect notification's buttons, sent as the notifier builds them, reach the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void agreedStart() {
        // The collect start of Evernote.initializeApp, which runs once the user has agreed to the
        // privacy terms: the collect manager, with the job manager and the collect jobs' creator.
        CollectManager.init(app);
    }

    @Test
    public void reviewOpensTheGalleryWhichAsksForStorageFirst() {
        app.sendBroadcast(NotificationActionReceiver.Companion.newReviewIntent(app, 5, false, 2));
        // Delivers the queued broadcast, so the receiver has run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(CollectGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The receiver starts the gallery from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((gallery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Without the storage permission the gallery hands over to the explanation screen.
        CollectGalleryActivity denied = Robolectric.buildActivity(CollectGalleryActivity.class, gallery).setup().get();
        // The test application holds no storage permission, so the gallery finishes at once and
        // opens the explanation screen instead.
        assertTrue(denied.isFinishing());
        assertEquals(ExplainStoragePermissionActivity.class.getName(),
                shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveSchedulesTheSaveJobWithTheImagesAndTellsTheGallery() {
        // Clears the tag first, so the count below sees only the job this broadcast scheduled and
        // none left from another test.
        JobManager.instance().cancelAllForTag("CollectNotificationActionJob");
        app.sendBroadcast(NotificationActionReceiver.Companion.newSaveIntent(app, 7, 3, 4));
        shadowOf(Looper.getMainLooper()).idle();

        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("CollectNotificationActionJob");
        assertEquals(1, jobs.size());
        // The image ids from the save intent travel to the job as its int array extra, in the same
        // order.
        assertArrayEquals(new int[] {3, 4}, jobs.iterator().next().getExtras().getIntArray("EXTRA_IMAGE_IDS"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The UI update is the last broadcast sent. It tells the gallery how many items are being
        // saved: 2, one for each image id.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("com.evernote.collect.ACTION_UPDATE_UI", update.getAction());
        assertEquals(2, update.getIntExtra("EXTRA_ITEMS_TO_SAVE", -1));
    }
}
