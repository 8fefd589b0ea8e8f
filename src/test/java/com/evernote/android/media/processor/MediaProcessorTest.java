/*
 * Checks how MediaProcessor handles a uri it cannot read, and the SharedPrefsStorage that keeps
 * its uris and items. The processor takes uris through addItems into a pending queue, and
 * processPending emits progress updates while turning them into items. The storage may only be
 * used on the worker scheduler of MediaProcessorOptions, so the storage tests run their calls
 * through onWorker. A second storage instance over the same preferences shows what survives a
 * restart.
 */
package com.evernote.android.media.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

@RunWith(RobolectricTestRunner.class)
public class MediaProcessorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private MediaProcessor processor() throws Exception {
        return new MediaProcessor(context, folder.newFolder("images"), new MediaProcessorHelper(context),
                MediaProcessorOptions.INSTANCE, (uri, item) -> true, uri -> false);
    }

    @Test
    public void anUnreadableImageGivesNoItemAndLeavesTheQueue() throws Exception {
        MediaProcessor processor = processor();
        // The file is never created, so the processor cannot read it.
        Uri missing = Uri.fromFile(new File(folder.getRoot(), "missing.jpg"));

        processor.addItems(Collections.singletonList(missing)).blockingAwait();
        List<MediaProcessor.ProgressUpdate> updates = processor.processPending().toList().blockingGet();

        // The last update reaches full progress with no item change, and no item is kept.
        MediaProcessor.ProgressUpdate last = updates.get(updates.size() - 1);
        assertEquals(1f, last.getProgress(), 0f);
        assertFalse(last.getDidItemsChange());
        assertTrue(processor.getItems().blockingGet().isEmpty());
        // the uri left the queue, so the next run has nothing to do
        assertEquals(1, processor.processPending().toList().blockingGet().size());
    }

    @Test
    public void storageKeepsTheNewestUrisAndItemsAcrossRestarts() {
        List<Uri> uris = new ArrayList<>();
        // Five more uris than the limit, so the five oldest, indices 0 to 4, are dropped and index
        // 5 becomes the first one kept.
        for (int i = 0; i < SharedPrefsStorage.MAX_URIS + 5; i++) {
            uris.add(Uri.parse("content://media/images/" + i));
        }
        MediaProcessorItem item = new MediaProcessorItem(7, "key", "hash", "Title", false, MediaProcessorDecision.ACTIVE);

        List<Uri> stored = onWorker(() -> {
            SharedPrefsStorage storage = new SharedPrefsStorage(context, MediaProcessorOptions.INSTANCE);
            storage.addUris(uris);
            storage.addItem(item);
            // Updating id 7 turns the stored item to SAVED. Id 8 is unknown and adds nothing, so
            // exactly one item is reloaded below.
            storage.updateItem(new MediaProcessorItem(7, "key", "hash", "Title", false, MediaProcessorDecision.SAVED));
            // an unknown id changes nothing
            storage.updateItem(new MediaProcessorItem(8, "other", "hash2", "", false, MediaProcessorDecision.SAVED));
            return storage.getUris();
        });
        assertEquals(SharedPrefsStorage.MAX_URIS, stored.size());
        assertEquals(uris.get(5), stored.get(0));

        List<MediaProcessorItem> reloaded = onWorker(() ->
                new SharedPrefsStorage(context, MediaProcessorOptions.INSTANCE).getItems());
        assertEquals(1, reloaded.size());
        assertEquals(MediaProcessorDecision.SAVED, reloaded.get(0).getDecision());
    }

    /**
     * A storage call outside the worker scheduler, here getItems on the test thread, throws
     * IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void storageRefusesCallsOffTheWorkerThread() {
        new SharedPrefsStorage(context, MediaProcessorOptions.INSTANCE).getItems();
    }

    /**
     * Runs the callable on the worker scheduler and blocks the test thread for its result, so
     * storage calls pass their thread check.
     */
    private static <T> T onWorker(java.util.concurrent.Callable<T> callable) {
        return Single.fromCallable(callable).subscribeOn(MediaProcessorOptions.INSTANCE.getScheduler()).blockingGet();
    }
}
