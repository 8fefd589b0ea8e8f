/*
 * Opens the collect gallery the way the notification's Review action does: it sends that broadcast
 * and builds the activity the receiver starts, over one page collected in setup. It checks the
 * page count, the "Invoice" title and both mode tabs. It then checks that tapping the page
 * schedules a note-creating job whose stream URI reads back the exact picture bytes, after which
 * the page leaves the visible list.
 */
package com.evernote.android.collect.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.CollectTestSupport;
import com.evernote.android.collect.notification.NotificationActionReceiver;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Set;

/** The gallery that the collect notification's Review opens, with storage granted and a collected page. */
@RunWith(RobolectricTestRunner.class)
public class CollectGalleryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CollectManager manager;

    @Before
    public void collectedPage() throws Exception {
        manager = CollectTestSupport.start(app);
        manager.getStorage().setShowFle(false);
        // This collected page is the only image, and the test page engine titles it Invoice.
        CollectTestSupport.collect(app, manager);
    }

    /**
     * The broadcast is delivered through the main looper, so the looper is idled before the
     * started activity's intent is taken and built into a gallery.
     */
    private CollectGalleryActivity review() {
        app.sendBroadcast(NotificationActionReceiver.Companion.newReviewIntent(app, 5, false, 1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CollectGalleryActivity.class, gallery).setup().get();
    }

    @Test
    public void reviewShowsTheCollectedPageWithItsTitleAndModeTabs() {
        CollectGalleryActivity gallery = review();

        assertFalse(gallery.isFinishing());
        assertEquals(1, gallery.getImageCount());
        // The title fragment's root view is the TextView, hence the cast of requireView().
        CollectTitleFragment title = (CollectTitleFragment) gallery.getSupportFragmentManager().findFragmentByTag("CollectTitleFragment");
        assertEquals("Invoice", ((TextView) title.requireView()).getText().toString());
        TextView documentTab = gallery.findViewById(R.id.image_mode_switcher_tab_1);
        assertFalse(documentTab.getText().toString().isEmpty());
        assertFalse(((TextView) gallery.findViewById(R.id.image_mode_switcher_tab_2)).getText().toString().isEmpty());
    }

    @Test
    public void tappingThePageFilesANoteThatReadsThePictureThroughTheCollectProvider() throws Exception {
        CollectGalleryActivity gallery = review();
        // Likewise, the gallery fragment's root view is the RecyclerView of pages.
        RecyclerView pages = (RecyclerView) gallery.getSupportFragmentManager().findFragmentByTag("CollectGalleryFragment").requireView();

        pages.getChildAt(0).performClick();
        // Runs what the click posted to the main thread before the job list is read.
        shadowOf(Looper.getMainLooper()).idle();

        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("ENOperationJob");
        assertEquals(1, jobs.size());
        JobRequest note = jobs.iterator().next();
        assertEquals("com.obnevio.voicenote.action.CREATE_NEW_NOTE.bg.V2", note.getExtras().getString("EXTRA_ACTION", null));
        assertEquals("Invoice", note.getExtras().getString(Intent.EXTRA_TITLE, null));
        Uri stream = Uri.parse(note.getExtras().getString(Intent.EXTRA_STREAM, null));
        // the stream stays open: closing a descriptor needs java.io opened to Robolectric
        InputStream picture = app.getContentResolver().openInputStream(stream);
        // Robolectric's pipe is a file, read to its end at once: let the provider's writer finish first
        for (Thread writer : Thread.getAllStackTraces().keySet()) {
            if ("CollectContentProvider".equals(writer.getName())) {
                writer.join(30000);
            }
        }
        // Compared byte for byte with the picture that the test support wrote.
        assertTrue(java.util.Arrays.equals(CollectTestSupport.PICTURE, readAll(picture)));
        // the saved page leaves the gallery, which shows its empty state (its decision is stored on an io thread)
        for (int i = 0; i < 1500 && !manager.getImageRepository().getVisibleImages().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.getImageRepository().getVisibleImages().isEmpty());
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 at its end, and leaves the
     * stream open.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
