/*
 * Supplies the rows of a three-option privilege picker. Each row pairs an icon with a title and a
 * description from string-array resources. The row matching the privilege given at construction
 * gets the selected background color. Row views are recycled through a holder stored as the view's
 * tag.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.voicenote.R;

public class ProfileEditPrivilegeAdapter extends BaseAdapter {

    private Context context;

    /**
     * Row index to highlight; it is assigned only in the constructor.
     */
    private int selectedIndex;

    private String[] titles;
    private String[] descriptions;
    private int[] icons;

    public ProfileEditPrivilegeAdapter(Context context, int privilege) {
        this.context = context;
        // Privilege 0 selects the last row, 1 the middle row, anything else the first row.
        if (privilege == 0) {
            selectedIndex = 2;
        } else if (privilege == 1) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }

        // Both arrays must hold at least three entries, because getView indexes them by every
        // position up to icons.length - 1.
        this.titles = context.getResources().getStringArray(R.array.edit_privilege_title);
        this.descriptions = context.getResources().getStringArray(R.array.edit_privilege_desc);
        // Icon order lines up with the mapping above: row 0 is invitation, row 1 is editable and
        // row 2 is read only. So privilege 0 highlights read only, and privilege 1 highlights
        // editable.
        this.icons = new int[]{
                R.drawable.ic_profile_edit_invitation,
                R.drawable.ic_profile_edit_editable,
                R.drawable.ic_profile_edit_read_only
        };
    }

    @Override
    public int getCount() {
        // The row count comes from the icon array, so it is 3.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable resource id of the row's icon, boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated with its holder attached as the tag; a recycled view reuses that
        // holder and skips the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_edit_privilege_popup, viewGroup, false);
            holder = new ViewHolder();
            holder.container = view.findViewById(R.id.profile_edit_privilege_container);
            holder.icon = view.findViewById(R.id.profile_edit_privilege_icon);
            holder.title = view.findViewById(R.id.profile_edit_privilege_title);
            holder.desc = view.findViewById(R.id.profile_edit_privilege_desc);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.icon.setImageResource(icons[position]);
        holder.title.setText(titles[position]);
        holder.desc.setText(descriptions[position]);
        // Both branches set the background, so a recycled view that was highlighted for another
        // row is reset.
        if (selectedIndex == position) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_select));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_un_select));
        }
        return view;
    }

    public static class ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView title;
        TextView desc;
    }
}
