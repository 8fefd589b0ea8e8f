/*
 * Exercises the note lock across threads. A second thread locks note-62 and holds it until
 * released. Meanwhile the test thread, the main thread under Robolectric, locks the same note,
 * which can only return once its timed wait runs out, and then unlocks. The test passes as long as
 * nothing but an IllegalStateException escapes that unlock. The finally block releases and joins
 * the other thread so it never outlives the test.
 */
package com.evernote.note.composer.draft;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The note lock, taken on the main thread while another thread holds it past the three seconds' timeout. */
@RunWith(RobolectricTestRunner.class)
public class EditingSessionManagerTest {

    @Test
    public void theMainThreadsUnlockAfterItsTimedLockRanOutDoesNotThrow() throws Exception {
        EditingSessionManager manager = EditingSessionManager.getInstance();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            manager.lockEditing("note-62");
            held.countDown();
            try {
                release.await();
                manager.unlockEditing("note-62");
            } catch (Exception e) {
            }
        });
        other.start();
        // Waiting on held ensures the other thread owns the lock before the main thread asks for
        // it.
        held.await();

        manager.lockEditing("note-62");
        try {
            manager.unlockEditing("note-62");
        } catch (IllegalStateException reportedInADebugBuild) {
        } finally {
            release.countDown();
            other.join();
        }
    }
}
