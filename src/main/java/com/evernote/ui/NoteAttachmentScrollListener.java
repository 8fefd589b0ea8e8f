/*
 * Dismisses the attachment dialog when its list, already at the top, is pulled down more than 150
 * pixels between two scroll callbacks.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AbsListView;

class NoteAttachmentScrollListener extends ScrollDirectionListener {

    final NoteAttachmentDialog dialog;

    NoteAttachmentScrollListener(NoteAttachmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollDirection(AbsListView view, int pos, int visibleItemCount, int totalItemCount, int scrollingDirection) {
        // Acts only while the first list item is the first visible one.
        if (pos == 0) {
            final View c = view.getChildAt(0);
            if (c == null) {
                return;
            }

            final int locationOnScreen = c.getTop();

            // maxCount holds the previous top of the first row, and Integer.MAX_VALUE means there
            // is no earlier reading. For example, previous 0 and now 160 give -160 < -150, so the
            // dialog closes.
            if (dialog.maxCount != Integer.MAX_VALUE && dialog.maxCount - locationOnScreen < -150) {
                dialog.dismiss();
            }

            dialog.maxCount = locationOnScreen;
        }
    }
}
