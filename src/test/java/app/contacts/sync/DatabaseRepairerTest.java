/*
 * Checks that addMessageAttachment calls its finish callback exactly once for an attachment with
 * no shard, watching the main looper long enough to catch a late second call.
 */
package app.contacts.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRepairerTest {

    @Test
    public void anAttachmentWithoutAShardFinishesOnce() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        DatabaseRepairer.INSTANCE.addMessageAttachment("n-1", "", 7, finished::incrementAndGet);

        // a second finish, if any, comes from the background write within moments
        for (long end = System.currentTimeMillis() + 5000; finished.get() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, finished.get());
    }
}
