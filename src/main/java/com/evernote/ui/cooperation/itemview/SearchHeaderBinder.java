/*
 * Binds a search header row from a SearchHeaderItem: an icon set from its icon field and a text
 * set from its text field. Each holder looks up both views once, and every bind only assigns them.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.cooperation.model.SearchHeaderItem;
import com.obnevio.voicenote.R;

import me.drakeet.multitype.ItemViewBinder;

public class SearchHeaderBinder extends ItemViewBinder {
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SearchHeaderViewHolder viewHolder = (SearchHeaderViewHolder) holder;
        SearchHeaderItem stringItem = (SearchHeaderItem) item;
        // The icon field is passed as a resource id.
        viewHolder.logo.setImageResource(stringItem.icon);
        viewHolder.header.setText(stringItem.text);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated without attaching, since RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.co_space_search_result_header, parent, false);
        return new SearchHeaderViewHolder(itemView);
    }

    /**
     * Views are found once per holder and reused on every bind.
     */
    static class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView header;

        public SearchHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.search_result_item_logo);
            header = itemView.findViewById(R.id.search_result_item_header);
        }
    }
}
