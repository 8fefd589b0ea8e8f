/*
 * On a touch while the editor's toolbar is hidden, shows the toolbar once. dirty2 guards against
 * repeats until NewNoteFocusListener clears it on focus loss.
 */
package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

class NewNoteTouchListener implements View.OnTouchListener {
    final NewNoteFragment fragment;

    NewNoteTouchListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!this.fragment.getRichTextEditor().isToolbarVisible()) {
            if (!this.fragment.dirty2) {
                this.fragment.dirty2 = true;
                this.fragment.getRichTextEditor().setToolbarVisible(true);
            }
        }
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }

}
