/*
 * Supplies the rows of a permission spinner from two parallel resource arrays read once in the
 * constructor: the names array gives each dropdown row's label and the icons array each row's
 * image. getDropDownView and getView index both arrays by the same position, so entry i of one
 * must match entry i of the other, and the count comes from the shorter one.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.ui.widget.ENSpinner;
import com.obnevio.voicenote.R;

/**
 * The rows of a share-permission spinner, as PermissionsSpinner shows them: one row per entry of
 * the permissions arrays (name and icon), the closed spinner showing only the icon. With
 * hideLastOption the final row is left out, and the other positions keep their meaning.
 */
public class PermissionsSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final boolean hideLastOption;
    private final String[] permissionNames;
    private final int[] permissionIcons;

    public PermissionsSpinnerAdapter(Context context, boolean hideLastOption) {
        this.context = context;
        this.hideLastOption = hideLastOption;
        permissionNames = context.getResources().getStringArray(R.array.permissions);
        // The icons come as a TypedArray so each entry resolves to a drawable resource id; they
        // are copied into a plain int array and the TypedArray is recycled right after, as a
        // TypedArray must be once read.
        TypedArray icons = context.getResources().obtainTypedArray(R.array.permissions_icon);
        permissionIcons = new int[icons.length()];
        for (int i = 0; i < permissionIcons.length; i++) {
            permissionIcons[i] = icons.getResourceId(i, -1);
        }
        icons.recycle();
    }

    /** Aligns the spinner's dropdown to its right edge, as PermissionsSpinner does. */
    public void bindSpinner(Spinner spinner) {
        if (spinner instanceof ENSpinner) {
            ((ENSpinner) spinner).setDropDownGravity(Gravity.RIGHT);
        }
    }

    @Override
    public int getCount() {
        // Bounded by the shorter array so neither lookup runs past its end; for example 4 names
        // and 4 icons with hideLastOption give 3 rows, positions 0 to 2.
        return Math.min(permissionNames.length, permissionIcons.length) - (hideLastOption ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, so a selection is read back as an index into the
        // permissions arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_dropdown_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.permissions_text)).setText(permissionNames[position]);
        ((ImageView) convertView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The closed spinner row sets only the icon, so a recycled view needs no text reset.
            convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_row, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);
        return convertView;
    }
}
