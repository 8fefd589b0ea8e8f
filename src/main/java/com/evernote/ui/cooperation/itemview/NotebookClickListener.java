/*
 * Forwards a tap on a notebook row to the binder's clickListener, which is looked up at tap time;
 * the item reported is the one given at construction.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.View;

import com.evernote.ui.cooperation.model.CoSpaceMember;

/**
 * Passes a tap on a notebook row to the binder's listener.
 */
class NotebookClickListener implements View.OnClickListener {
    final NotebookDetailBinder binder;
    final CoSpaceMember item;

    NotebookClickListener(NotebookDetailBinder binder, CoSpaceMember item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the tap is ignored.
        if (binder.clickListener != null) {
            binder.clickListener.onItemClick(item);
        }
    }
}
