/*
 * Tests ThrottledTaskQueue through a subclass that records each item passed to process and counts
 * down a latch for it. With latest-only on, three quick enqueues end with just the newest
 * processed; without it, every item is processed in order. A disabled queue processes nothing.
 * Items arrive on another thread, so drain alternates between idling the main looper and short
 * latch waits until the expected count is reached.
 */
package com.evernote.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThrottledTaskQueueTest {

    /** Collects what the worker thread processes. */
    private static class RecordingQueue extends ThrottledTaskQueue<String> {
        /**
         * Copy-on-write, because process adds from the worker thread while the test thread reads.
         */
        final List<String> processed = new CopyOnWriteArrayList<>();
        final CountDownLatch done;

        RecordingQueue(boolean latestOnly, int expected) {
            super(0L, latestOnly);
            // The latch is sized to the number of items the test expects to see processed.
            done = new CountDownLatch(expected);
        }

        @Override
        public void process(String item) {
            processed.add(item);
            done.countDown();
        }
    }

    private static void drain(RecordingQueue queue) throws InterruptedException {
        // Up to 1500 rounds of a 20 ms wait, about 30 seconds at most, stopping as soon as the
        // latch reaches zero.
        for (int i = 0; i < 1500 && queue.done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            queue.done.await(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void latestOnlyQueueProcessesOnlyTheNewestItem() throws Exception {
        RecordingQueue queue = new RecordingQueue(true, 1);
        queue.enqueue("first");
        queue.enqueue("second");
        queue.enqueue("third");
        drain(queue);
        // The latch expects one item, so drain returns after the first; the extra sleep and idle
        // give any later item time to arrive, so the size check can catch it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queue.processed.size());
        assertEquals("third", queue.processed.get(0));
        queue.shutdown();
    }

    @Test
    public void queueProcessesEveryItemInOrder() throws Exception {
        RecordingQueue queue = new RecordingQueue(false, 3);
        queue.enqueueAll(new String[]{"a", "b", "c"});
        drain(queue);
        // Awaiting again after drain makes the test fail, instead of checking a partial list, if
        // drain gave up early.
        assertTrue(queue.done.await(1, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("a", "b", "c"), queue.processed);
        queue.shutdown();
    }

    @Test
    public void disabledQueueDropsItsItems() throws Exception {
        RecordingQueue queue = new RecordingQueue(false, 1);
        queue.setEnabled(false);
        queue.enqueue("ignored");
        // Only the looper is run and no latch is awaited, since nothing should be processed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queue.processed.size());
        queue.shutdown();
    }
}
