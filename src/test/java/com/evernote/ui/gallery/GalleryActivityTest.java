/*
 * Inserts three resource rows for one note into the signed-in account's database: two images and
 * one PDF. It then opens GalleryActivity with the extras the note view uses and checks that the
 * pager holds just the two images and starts at position 1. The images load asynchronously, so the
 * test polls up to 1500 times at 20 ms (about 30 s), idling the main looper until the adapter has
 * items.
 */
package com.evernote.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery pages through the note's images (not its other files) and opens on the asked one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void freshComponent() {
        // The locator's static component is rebuilt so an account from an earlier test is not the
        // one signed in.
        AppLocator.resetComponent();
    }

    @Test
    public void showsTheNotesImagesFromTheAskedPosition() throws Exception {
        // The shared sign-in helper creates and registers the account whose database receives the
        // rows.
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4311);
        // Each row gets a distinct first hash byte (1, 2, 3), so no two rows share a hash.
        addResource(account, "r1", "image/png", 1);
        addResource(account, "r2", "application/pdf", 2);
        addResource(account, "r3", "image/jpeg", 3);

        // as NoteViewFragment.openGallery builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("GUID", "g-note");
        intent.putExtra("EXTRA_NOTE_TITLE", "Trip");
        intent.putExtra("EXTRA_IMAGE_POSITION", 1);
        // The extras name the note guid the rows point to, a title, and the image position to open
        // on.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        // The main fragment's root view is the ViewPager being checked.
        ViewPager pager = (ViewPager) activity.getMainFragment().getView();
        for (int i = 0; i < 1500 && pager.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count is two, not three, because the PDF row is left out.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The hash is 16 bytes with only the first byte set from hashByte. insertOrThrow throws
     * SQLException if the insert fails, for example on a constraint, and that fails the test.
     */
    private static void addResource(AbstractAccount account, String guid, String mime, int hashByte) throws Exception {
        byte[] hash = new byte[16];
        hash[0] = (byte) hashByte;
        ContentValues row = new ContentValues();
        row.put("guid", guid);
        row.put("note_guid", "g-note");
        row.put("mime", mime);
        row.put("hash", hash);
        row.put("usn", 0);
        row.put("cached", 1);
        row.put("dirty", 0);
        row.put("length", 0);
        row.put("has_recognition", 0);
        row.put("reco_cached", 0);
        account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, row);
    }
}
