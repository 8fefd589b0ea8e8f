/*
 * Tests the drag listener that DragDropHelper puts on a view. The listener takes part in a drag
 * only if the drag's clip description has one of its accepted MIME types. On a drop it hands every
 * clip item to the listener as a DroppedItem with the item's content and type. Events are built
 * with Robolectric's DragEventBuilder and dispatched straight to a view that is an activity's
 * content.
 */
package com.evernote.util.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class DragDropHelperTest {

    @Test
    public void acceptsOnlyGivenMimeTypesAndHandsDroppedItemsToTheListener() {
        List<DragDropHelper.DroppedItem> received = new ArrayList<>();
        View view = dropTarget(received, "text/plain");

        ClipDescription image = new ClipDescription("image", new String[]{"image/png"});
        // A PNG drag offered to a text/plain target: dispatch returns false at the start, which
        // declines the drag.
        assertFalse(view.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(image).build()));

        ClipData clip = ClipData.newPlainText("note", "hello");
        // newPlainText describes its clip as text/plain, so this drag is accepted.
        assertTrue(view.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(clip.getDescription()).build()));
        // The drop returns true, and the listener gets one item whose text is hello and whose type
        // is text/plain.
        assertTrue(view.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setClipData(clip).setClipDescription(clip.getDescription()).build()));

        assertEquals(1, received.size());
        assertEquals("hello", received.get(0).text.toString());
        assertEquals("text/plain", received.get(0).mimeType);
    }

    @Test
    public void eachOfSeveralDroppedItemsOfOneTypeGetsThatType() {
        List<DragDropHelper.DroppedItem> received = new ArrayList<>();
        View view = dropTarget(received, "image/png");

        // two pictures dragged together: the description names their one type once
        ClipData clip = new ClipData("pictures", new String[]{"image/png"},
                new ClipData.Item(Uri.parse("content://media/1")));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        assertTrue(view.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(clip.getDescription()).build()));
        assertTrue(view.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setClipData(clip).setClipDescription(clip.getDescription()).build()));

        assertEquals(2, received.size());
        assertEquals("image/png", received.get(0).mimeType);
        assertEquals("image/png", received.get(1).mimeType);
    }

    /** A view on a screen that takes drops of the given type and adds the dropped items to received. */
    private static View dropTarget(List<DragDropHelper.DroppedItem> received, String mimeType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // Returns true so the drop dispatches, which the tests assert are true, report the drop as
        // handled.
        DropListener listener = items -> {
            received.addAll(items);
            return true;
        };
        DragDropHelper.setDragListener(view, listener, new String[]{mimeType});
        return view;
    }
}
