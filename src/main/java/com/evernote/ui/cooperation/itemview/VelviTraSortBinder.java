/*
 * Binds a list header that shows an optional title and, when the item asks for it, a sort label
 * with a tap area that opens the sort menu. The label follows the item's sortType: 0 for update
 * time, 1 for creation time and 2 for name. NotebookDetailBinder also treats 1 as creation time.
 * Sort choices reach callers through the SortActionListener held here, which SortMenuClickListener
 * reads when an entry is picked.
 */
package com.evernote.ui.cooperation.itemview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.cooperation.model.SpaceHeaderItem;
import com.obnevio.voicenote.R;

import me.drakeet.multitype.ItemViewBinder;

public class VelviTraSortBinder extends ItemViewBinder {
    /**
     * While null, menu choices only change the label.
     */
    SortActionListener sortListener;

    @Override
    protected long getItemId(@NonNull Object item) {
        SpaceHeaderItem spaceItem = (SpaceHeaderItem) item;
        // An id of 0 is replaced by the item's hashCode and stored, so the id stays fixed
        // afterward even if hashCode changes; an item whose hashCode is 0 gets 0 each time.
        if (spaceItem.itemId == 0) {
            spaceItem.itemId = spaceItem.hashCode();
        }
        return spaceItem.itemId;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SortViewHolder viewHolder = (SortViewHolder) holder;
        SpaceHeaderItem spaceItem = (SpaceHeaderItem) item;

        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(spaceItem.title)) {
            viewHolder.titleText.setVisibility(View.GONE);
        } else {
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(spaceItem.title);
        }
        // The Group shows or hides all sort views at once.
        if (spaceItem.showSort) {
            viewHolder.sortGroup.setVisibility(View.VISIBLE);
            switch (spaceItem.sortType) {
                case 0: {
                    viewHolder.sortDescText.setText(viewHolder.itemView.getContext().getString(R.string.co_space_sort_desc_by_update_time));
                    break;
                }
                case 1: {
                    viewHolder.sortDescText.setText(viewHolder.itemView.getContext().getString(R.string.co_space_sort_desc_by_creation_time));
                    break;
                }
                case 2: {
                    viewHolder.sortDescText.setText(viewHolder.itemView.getContext().getString(R.string.co_space_sort_desc_by_name));
                    break;
                }
                // Other sortType values leave the label as it was, which on a recycled row is the
                // previous item's text.
                default:
                    break;
            }
            // A new listener on each bind ties the menu to this holder's label.
            viewHolder.sortClickArea.setOnClickListener(new SortMenuClickListener(this, viewHolder));
        } else {
            viewHolder.sortGroup.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cooperation_space_sort_item, parent, false);
        return new SortViewHolder(itemView);
    }

    public void setSortListener(SortActionListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Each method matches one menu entry handled in SortMenuClickListener.
     */
    public interface SortActionListener {
        void onSortByUpdateTime();

        void onSortByCreationTime();

        void onSortByName();
    }

    /**
     * sortDescText is package-visible so SortMenuClickListener can update it.
     */
    static class SortViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        TextView sortDescText;
        private View sortClickArea;
        private Group sortGroup;

        SortViewHolder(@NonNull View view) {
            super(view);
            titleText = view.findViewById(R.id.desc);
            sortDescText = view.findViewById(R.id.sort_desc);
            sortClickArea = view.findViewById(R.id.sort_click_area);
            sortGroup = view.findViewById(R.id.sort_group);
        }
    }
}
