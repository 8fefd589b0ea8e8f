/*
 * List adapter that shows each tag string in a row, with a check icon showing whether the owning
 * tag edit fragment already has that tag, matched without regard to case. Each row view is
 * inflated once and then reused through a ViewHolder stored in the view's tag.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.callback.Callback;
import com.obnevio.voicenote.R;

import java.util.List;

public class TagListAdapter extends BaseAdapter {
    private final Callback<String> callback;
    private final LayoutInflater inflater;
    private final List<String> tags;

    public static class ViewHolder {
        ImageView check;
        TextView text;
    }

    /**
     * Each row's ID is its position, and hasStableIds reports these IDs as stable.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public boolean hasStableIds() {
        return true;
    }

    public TagListAdapter(Context context, List<String> list, Callback<String> callback) {
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.tags = list;
    }

    public int getCount() {
        List list = this.tags;
        // A null tag list counts as empty.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int i) {
        return (String) this.tags.get(i);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only new rows are inflated; recycled views keep their ViewHolder, so findViewById runs
        // once per row view.
        if (view == null) {
            view = this.inflater.inflate(R.layout.edit_tag_list_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(com.obnevio.voicenote.R.id.text);
            viewHolder.check = (ImageView) view.findViewById(R.id.check);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        String tag = (String) this.tags.get(i);
        // The callback must be a TagEditDialogFragment.TagSelectionCallback, or this cast throws.
        holder.check.setImageResource(((TagEditDialogFragment.TagSelectionCallback) this.callback).fragment.containsTagIgnoreCase(tag) ? R.drawable.redesign_vd_shortcut_select : R.drawable.redesign_vd_shortcut_unselect);
        holder.text.setText(tag);
        return view;
    }
}
