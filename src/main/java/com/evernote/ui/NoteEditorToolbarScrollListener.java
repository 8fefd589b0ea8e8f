/*
 * Reacts to toolbar scroll changes. It refreshes the arrow's visibility, and unless the scroll
 * came from scrolling to a child, it sets pendingScroll from whether the toolbar is in a scrolling
 * state.
 */
package com.evernote.ui;

import com.evernote.ui.widget.ObservableHorizontalScrollView;

class NoteEditorToolbarScrollListener implements ObservableHorizontalScrollView.OnScrollChangedListener {
    final NoteEditorToolbar toolbar;

    NoteEditorToolbarScrollListener(NoteEditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
        this.toolbar.updateArrowVisibility();
        boolean pending = false;
        // scrolledToChild is a one-shot flag: the next callback clears it and leaves pendingScroll
        // unchanged.
        if(this.toolbar.scrolledToChild) {
            this.toolbar.scrolledToChild = false;
        } else {
            // A nonzero scrollState (-1 or 1) makes pendingScroll true, and 0 makes it false.
            if(this.toolbar.scrollState != 0) {
                pending = true;
            }

            this.toolbar.pendingScroll = pending;
        }
    }
}
