/*
 * Puts a drag listener on a view. The listener accepts a drag only when its clip description
 * carries one of the given MIME types. On drop, it turns each clip item into a DroppedItem holding
 * the item's intent, text, URI and MIME type. The collected list goes to the supplied NoteFilter's
 * test method, and its boolean becomes the drop's result. Every other drag action is declined.
 */
package com.evernote.util.media;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;

public class DragDropHelper {

    /**
     * log object - be careful with the levels
     */
    protected static final TaggedLogger logger;

    static {
        String simpleName = DragDropHelper.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * mimeTypes must be non-null; an empty array means that no drag is ever accepted.
     */
    public static void setDragListener(final View view, final NoteFilter polyline, final String[] mimeTypes) {

        view.setOnDragListener(
                new View.OnDragListener() {
                    @Override
                    public boolean onDrag(final View v, final DragEvent event) {
                        if (event == null) {
                            logger.debug("event is null, ignoring", null);
                            return false;
                        }

                        // Returning true on ACTION_DRAG_STARTED is what lets the view receive the
                        // later events, including the drop; returning false opts the view out for
                        // the rest of that drag.
                        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {

                            if (event.getClipDescription() == null) {
                                return false;
                            }

                            // For example, with mimeTypes {"text/plain"}, a drag described as
                            // text/plain is accepted at the first match and any other drag falls
                            // through to false.
                            for (String mimeType : mimeTypes) {
                                if (event.getClipDescription().hasMimeType(mimeType)) {
                                    return true;
                                }
                            }

                            return false;
                        } else if (event.getAction() == DragEvent.ACTION_DROP) {

                            final ClipData clipData = event.getClipData();

                            final ClipDescription clipDescription = event.getClipDescription();

                            ArrayList<DroppedItem> droppedItems = new ArrayList<>();

                            // Items are added in clip order, so an item's index in the list equals
                            // x.
                            for (int x = 0; x < clipData.getItemCount(); x++) {
                                final DroppedItem droppedItem = new DroppedItem();
                                final ClipData.Item clipItem = clipData.getItemAt(x);

                                droppedItem.intent = clipItem.getIntent();
                                droppedItem.text = clipItem.getText();
                                droppedItem.uri = clipItem.getUri();

                                // Items past the description's MIME count keep a null mimeType,
                                // unless the description lists a single type, which all items share.
                                if (x < clipDescription.getMimeTypeCount()) {
                                    // For example, with description types {text/plain,
                                    // text/uri-list} and three items, item 0 gets text/plain, item
                                    // 1 gets text/uri-list and item 2 keeps null.
                                    droppedItem.mimeType = clipDescription.getMimeType(x);
                                } else if (clipDescription.getMimeTypeCount() == 1) {
                                    droppedItem.mimeType = clipDescription.getMimeType(0);
                                }

                                droppedItems.add(droppedItem);
                            }

                            // The filter's answer is returned as the drop result.
                            return polyline.test(droppedItems);

                        } else {
                            // Entered, location, exited and ended events all return false.
                            return false;
                        }
                    }
                }
        );
    }

    /**
     * Holder for one dropped item; any field stays null when the clip item or description lacks
     * that part.
     */
    public static class DroppedItem {
        public Intent intent;
        public CharSequence text;
        public Uri uri;
        public String mimeType;
    }
}
