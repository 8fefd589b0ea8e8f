/*
 * Checks how ImageCollector turns media processor items into the visible collect images and
 * reports changes to them. Each test builds a real MediaProcessor over a temporary folder and
 * hands the collector a fixed item list. It then reads getVisibleImages and the events stream. The
 * first test covers filtering, ordering, mode edits and the events they emit. The second covers
 * merging a newer item list through createImage.
 */
package com.evernote.android.collect.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evernote.android.collect.CollectStorage;
import com.evernote.android.media.processor.MediaProcessor;
import com.evernote.android.media.processor.MediaProcessorDecision;
import com.evernote.android.media.processor.MediaProcessorHelper;
import com.evernote.android.media.processor.MediaProcessorItem;
import com.evernote.android.media.processor.MediaProcessorOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class ImageCollectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an ACTIVE item whose key and hash are derived from its id; screenshot decides the
     * mode of the resulting image.
     */
    private static MediaProcessorItem item(int id, boolean screenshot) {
        return new MediaProcessorItem(id, "key" + id, "hash" + id, "", screenshot, MediaProcessorDecision.ACTIVE);
    }

    /**
     * Each call creates a folder named "images" in the rule's root, and TemporaryFolder refuses to
     * create an existing folder twice, so a test may call this only once.
     */
    private ImageCollector collector(List<MediaProcessorItem> items) throws Exception {
        MediaProcessor processor = new MediaProcessor(context, folder.newFolder("images"), new MediaProcessorHelper(context),
                MediaProcessorOptions.INSTANCE, (uri, i) -> true, uri -> false);
        return new ImageCollector(context, processor, items, new CollectStorage(context));
    }

    @Test
    public void savedImagesLeaveTheListAndModeEditsAreTold() throws Exception {
        MediaProcessorItem saved = new MediaProcessorItem(3, "k", "h", "", false, MediaProcessorDecision.SAVED);
        // Item 3 is SAVED and must not show. Of the two ACTIVE items the higher id comes first.
        // The screenshot item 2 becomes PHOTO, while item 1 becomes DOCUMENT.
        ImageCollector collector = collector(Arrays.asList(item(1, false), item(2, true), saved));
        // Subscribing before any change, so both the update and the deletion are captured.
        TestObserver<ImageEvent> events = collector.events().test();

        List<CollectImage> images = collector.getVisibleImages();
        assertEquals(2, images.size());
        assertEquals(2, images.get(0).getId());
        assertEquals(CollectImageMode.PHOTO, images.get(0).getMode());
        assertEquals(CollectImageMode.DOCUMENT, images.get(1).getMode());

        // Building the edit is enough for the collector's own list to show the new mode, as the
        // next assertion checks; no separate store call is made.
        CollectImage edited = images.get(1).edit().setMode(CollectImageMode.PHOTO).build();
        assertEquals(CollectImageMode.PHOTO, collector.getVisibleImages().get(1).getMode());

        // blockingGet waits for the decision change, so the list size and the events can be
        // checked right after it.
        collector.changeDecision(edited, MediaProcessorDecision.SAVED).blockingGet();
        assertEquals(1, collector.getVisibleImages().size());

        // Exactly two events, in order: the mode edit reports only MODE as changed, then the save
        // reports the image as deleted.
        events.assertValueCount(2);
        ImageEvent.ImageUpdated updated = (ImageEvent.ImageUpdated) events.values().get(0);
        assertEquals(Collections.singleton(CollectImage.Key.MODE), updated.getChangedFields());
        assertTrue(events.values().get(1) instanceof ImageEvent.ImageDeleted);
    }

    @Test
    public void createImageAddsOnlyNewActiveItemsAndGivesTheNewest() throws Exception {
        ImageCollector collector = collector(Collections.singletonList(item(1, false)));

        // Id 1 is already held and is not added again, so only 4 and 5 are new. That gives three
        // images, with id 5 both returned and listed first.
        CollectImage newest = collector.createImage(Arrays.asList(item(1, false), item(4, false), item(5, true)));

        assertEquals(5, newest.getId());
        assertEquals(3, collector.getVisibleImages().size());
        assertEquals(5, collector.getVisibleImages().get(0).getId());
    }
}
