/*
 * Opens a sort menu anchored to the tapped view and builds a new PopupMenu on each click. On a
 * choice it sets the header's sort label and calls the matching SortActionListener method of the
 * binder. The label is set right away, but on the next bind VelviTraSortBinder writes it again
 * from the item's sortType.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.evernote.ui.cooperation.itemview.VelviTraSortBinder.SortActionListener;
import com.evernote.ui.cooperation.itemview.VelviTraSortBinder.SortViewHolder;
import com.obnevio.voicenote.R;

class SortMenuClickListener implements View.OnClickListener {
    final SortViewHolder holder;
    final VelviTraSortBinder binder;

    SortMenuClickListener(final VelviTraSortBinder binder, final SortViewHolder holder) {
        this.binder = binder;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        final PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.cooperation_space_list_sort_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.by_update_time: {
                        holder.sortDescText.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_update_time));
                        // Read when an entry is chosen, so a listener set after the menu opened is
                        // still used.
                        SortActionListener listener = binder.sortListener;
                        if (listener != null) {
                            listener.onSortByUpdateTime();
                        }
                        break;
                    }
                    case R.id.by_name: {
                        holder.sortDescText.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_name));
                        SortActionListener listener = binder.sortListener;
                        if (listener != null) {
                            listener.onSortByName();
                        }
                        break;
                    }
                    case R.id.by_create_time: {
                        holder.sortDescText.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_creation_time));
                        SortActionListener listener = binder.sortListener;
                        if (listener != null) {
                            listener.onSortByCreationTime();
                        }
                        break;
                    }
                    // Menu ids other than these three change nothing.
                    default:
                        break;
                }
                // Returns false, which tells PopupMenu the click was not consumed here.
                return false;
            }
        });
        popup.show();
    }
}
