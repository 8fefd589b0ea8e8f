/*
 * List adapter that shows each AttachmentSender as one row with the contact name and avatar. A row
 * is inflated and padded only when no view is recycled, and its child views are cached in a
 * ViewHolder kept in the view tag. setItems only swaps the list reference, so the caller must call
 * notifyDataSetChanged for the list to redraw.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.voicenote.R;

import java.util.List;

public class SharedByFilterAdapter extends BaseAdapter {
    private List<AttachmentSender> items;
    private Context context;

    public SharedByFilterAdapter(Context context, List<AttachmentSender> items) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<AttachmentSender> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any senders are loaded.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; with a list, an out-of-range position throws from
        // List.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.shared_by_filter_item, parent, false);
            // Padding is applied only on first inflation; recycled rows keep the padding they were
            // given then.
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.shared_with_me_top_margin);
            convertView.setPadding(0, padding, 0, padding);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the holder's views unchanged, so a recycled row keeps the name and
        // avatar of its earlier item.
        AttachmentSender item = items != null ? items.get(position) : null;

        if (item != null) {
            holder.nameView.setText(item.getContactName());
            holder.avatarView.loadAvatar(item.getPhotoUrl());
        }

        return convertView;
    }

    /**
     * Caches the two child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        protected final TextView nameView;
        protected final AvatarImageView avatarView;

        protected ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.shared_by_name);
            avatarView = (AvatarImageView) view.findViewById(R.id.shared_by_avatar);
        }
    }
}
