/*
 * Forwards a long press on a note row to the binder's clickListener, which is looked up at press
 * time, so a listener set after this object was built still receives it.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.View;

import com.evernote.ui.cooperation.itemview.NotebookDetailBinder.NotebookDetailViewHolder;
import com.evernote.ui.cooperation.model.CoSpaceMember;

/**
 * Passes a long press on a note row to the binder's listener, with the row's view.
 */
class NoteLongClickListener implements View.OnLongClickListener {
    final NotebookDetailBinder binder;
    final CoSpaceMember item;
    final NotebookDetailViewHolder holder;

    NoteLongClickListener(NotebookDetailBinder binder, CoSpaceMember item, NotebookDetailViewHolder holder) {
        this.binder = binder;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (binder.clickListener == null) {
            // Returning false leaves the long press unconsumed when no listener is set.
            return false;
        }
        // The row's root view is passed, not the pressed view v.
        binder.clickListener.onItemLongClick(item, holder.itemView);
        return true;
    }
}
