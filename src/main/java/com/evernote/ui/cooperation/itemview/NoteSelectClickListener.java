/*
 * Handles a click on a note row. In selection mode it flips the item's selected flag and updates
 * the selector view and the binder's count, id list and last key. In every mode it then hands the
 * item to the binder's clickListener if one is set.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.View;

import com.evernote.ui.cooperation.itemview.NotebookDetailBinder.NotebookDetailViewHolder;
import com.evernote.ui.cooperation.model.CoSpaceMember;

class NoteSelectClickListener implements View.OnClickListener {
    final NotebookDetailViewHolder holder;
    final CoSpaceMember item;
    final NotebookDetailBinder binder;

    NoteSelectClickListener(final NotebookDetailBinder binder,
                            final CoSpaceMember item,
                            final NotebookDetailViewHolder holder) {
        this.binder = binder;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Outside selection mode nothing is toggled and the click is only forwarded.
        if (binder.selectionMode) {
            item.selected = !item.selected;
            holder.selectorBtn.setSelected(item.selected);
            // The count changes on every toggle, but the guid is added only when absent, and
            // lastSelectedKey is set only together with that add.
            if (item.selected) {
                binder.selectedCount++;
                if (!binder.selectedIds.contains(item.guid)) {
                    binder.selectedIds.add(item.guid);
                    binder.lastSelectedKey = item.title;
                }
            } else {
                binder.selectedCount--;
                binder.selectedIds.remove(item.guid);
            }
        }
        // Forwarded after the toggle, so the callback sees the updated selection state.
        if (binder.clickListener != null) {
            binder.clickListener.onItemClick(item);
        }
    }
}
