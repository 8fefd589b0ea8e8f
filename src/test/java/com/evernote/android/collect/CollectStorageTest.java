/*
 * Checks the collect preferences store. It covers the block date and the review counter's floor at
 * zero. It also covers the count for the first-run notification when that notification is turned
 * off, and the clearing of the folder and preferences.
 */
package com.evernote.android.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blockIsSetByAPositiveDateAndClearedByRemovingIt() {
        CollectStorage storage = new CollectStorage(context);
        assertFalse(storage.isCollectBlocked());

        // Zero does not block and 1234 does, so only a positive date counts as a block.
        storage.setBlockedDate(0);
        assertFalse(storage.isCollectBlocked());
        storage.setBlockedDate(1234);
        assertTrue(storage.isCollectBlocked());

        storage.clearBlockedDate();
        // Clearing leaves -1, not zero.
        assertEquals(-1, storage.getBlockedDate());
    }

    @Test
    public void reviewCountNeverGoesBelowZero() {
        CollectStorage storage = new CollectStorage(context);
        storage.decrementNewImagesToReview();
        storage.incrementNewImagesToReview();
        storage.incrementNewImagesToReview();
        storage.decrementNewImagesToReview();
        // Traced: 0 stays 0 on the first decrement, then goes to 1, 2 and back to 1; a counter
        // that had dropped to -1 would end at 0.
        assertEquals(1, storage.getNewImagesToReviewCount());
    }

    @Test
    public void aTurnedOffFleCountsAsShownTwice() {
        // Written straight into the preferences before the store is made, so the store reads it
        // from there.
        context.getSharedPreferences("collect_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_SHOW_NOTIFICATION_FLE", false).commit();
        assertEquals(2, new CollectStorage(context).getNotificationFleCount());
    }

    @Test
    public void clearingEmptiesTheFolderAndThePreferences() throws Exception {
        CollectStorage storage = new CollectStorage(context);
        assertTrue(storage.ensureStorageDir());
        assertTrue(new java.io.File(storage.getStorageDir(), "left.jpg").createNewFile());
        // The run count is 1 before clearing, so the zero afterwards shows the preferences were
        // reset too.
        storage.incrementJobRunCount();

        storage.clearStorage();

        assertEquals(0, storage.getStorageDir().list().length);
        assertEquals(0, storage.getJobRunCount());
    }
}
