/*
 * Forwards touches from any view in a ViewBatch to one target view. When syncSiblings is false, it
 * also copies the target's pressed and selected state onto every other view in the batch, so the
 * group reacts as one.
 */
package com.evernote.ui.util;

import android.view.MotionEvent;
import android.view.View;

class SyncTouchListener implements View.OnTouchListener {

    final View view;

    final ViewBatch viewBatch;

    final boolean syncSiblings;



    SyncTouchListener(ViewBatch viewBatch, View view, boolean syncSiblings) {
        this.viewBatch = viewBatch;
        this.view = view;
        this.syncSiblings = syncSiblings;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != view) {
            // forward the touch to the center of the target view
            event.setLocation(view.getWidth() / 2, view.getHeight() / 2);
        }
        boolean consumed = view.onTouchEvent(event);
        if (!syncSiblings) {
            for (final View sibling : viewBatch.views) {
                if (sibling != view) {
                    // This runs after the target has handled the event, so the siblings show its
                    // updated state.
                    sibling.setPressed(view.isPressed());
                    sibling.setSelected(view.isSelected());
                }
            }
        }
        return consumed;
    }
}
