/*
 * Click handler for the toolbar's scroll arrow: jumps the horizontal scroll view to one end based
 * on the toolbar's scroll state, then disables the arrow and posts the toolbar's enableArrowTask
 * 300 ms later.
 */
package com.evernote.ui;

import android.view.View;

class NoteEditorArrowClickListener implements View.OnClickListener {
    final NoteEditorToolbar toolbar;

    NoteEditorArrowClickListener(NoteEditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void onClick(View v) {
        int direction;
        // fullScroll takes View.FOCUS_LEFT (17) or View.FOCUS_RIGHT (66): state -1 scrolls to the
        // left end and 1 to the right end. Any other state hides the arrow without scrolling.
        if(this.toolbar.scrollState == -1) {
            direction = 17;
        } else if(this.toolbar.scrollState == 1) {
            direction = 66;
        } else {
            NoteEditorToolbar.LOG.error("mArrowView clicked when the scroll view is unscrollable", (Throwable)null);
            this.toolbar.arrow.setVisibility(View.GONE);
            return;
        }

        this.toolbar.scrollView.fullScroll(direction);
        this.toolbar.arrow.setEnabled(false);
        // Until enableArrowTask runs, the disabled arrow receives no clicks.
        this.toolbar.arrow.postDelayed(this.toolbar.enableArrowTask, 300L);
    }
}
