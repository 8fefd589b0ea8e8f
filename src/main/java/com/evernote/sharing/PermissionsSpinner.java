/*
 * Spinner for choosing a sharing permission level. initPopup loads the row labels and icons from
 * array resources. It installs an adapter whose closed view shows only the icon and whose
 * drop-down rows show both icon and label. Rows 0, 1 and 2 stand for read, modify and full access.
 * The item listener turns a row into a SharePrivilege and Privilege pair for the caller, and
 * setSelectedPermission maps either enum back to a row.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ui.styleable.StyleableIds;
import com.evernote.edam.type.SharePrivilege;
import com.evernote.account.Privilege;
import com.evernote.ui.widget.ENSpinner;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

public class PermissionsSpinner extends ENSpinner {
    /**
     * Read at each selection event rather than captured once. While it is null, selections report
     * nothing.
     */
    private OnPermissionSelectedListener listener;
    /**
     * When true, the adapter leaves out the last entry of the names array.
     */
    private boolean hideLastOption;

    /**
     * Parallel arrays indexed by row: position i shows permissionNames[i] and permissionIcons[i].
     */
    String[] permissionNames;
    int[] permissionIcons;

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionsSpinner(Context context) {
        super(context);
    }

    @Override
    protected void initPopup(final Context context, AttributeSet attrs) {
        super.initPopup(context, attrs);
        // Aligns the drop-down list with the spinner's right edge.
        setDropDownGravity(Gravity.RIGHT);
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, StyleableIds.PermissionsSpinner);
            // Stays false when the attribute is absent or when no attrs were given.
            hideLastOption = styledAttributes.getBoolean(0, false);
            styledAttributes.recycle();
        }
        permissionNames = getResources().getStringArray(R.array.permissions);
        // Sized from the same resource, so its indexes match the typed array below. The integers
        // read here are then overwritten.
        permissionIcons = getResources().getIntArray(R.array.permissions_icon);
        // The icon array holds drawable references, so resolve each to its resource id
        TypedArray permissionImagesArray = getResources().obtainTypedArray(R.array.permissions_icon);
        for (int i = 0; i < permissionImagesArray.length(); i++) {
            // A missing reference becomes -1.
            permissionIcons[i] = permissionImagesArray.getResourceId(i, -1);
        }
        permissionImagesArray.recycle();
        // The length check runs only in development builds.
        if (AppLocator.features().isDevelopmentBuild() && (permissionNames.length != permissionIcons.length)) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With four names and hideLastOption set, only rows 0 to 2 are offered.
                return permissionNames.length - (hideLastOption ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                // Items are identified by row position alone; the adapter keeps no separate data
                // objects.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated only when no recycled view is supplied, and is relabelled
                    // for its position either way.
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_dropdown_row, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.permissions_text)).setText(permissionNames[position]);
                ((ImageView) convertView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_row, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);
                return convertView;
            }
        });
    }

    /**
     * The mapping below goes by row position, so it matches the labels only while the array
     * resources keep the order read, modify, full access.
     */
    public void setOnPermissionSelectedListener(OnPermissionSelectedListener listener) {
        this.listener = listener;
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (PermissionsSpinner.this.listener != null) {
                    // Row 0 maps to read, 1 to modify and 2 to full access; any other row falls
                    // back to read.
                    switch (position) {
                        case 0:
                            PermissionsSpinner.this.listener.onPermissionSelected(SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY, Privilege.READ_NOTE);
                            break;
                        case 1:
                            PermissionsSpinner.this.listener.onPermissionSelected(SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY, Privilege.MODIFY_NOTE);
                            break;
                        case 2:
                            PermissionsSpinner.this.listener.onPermissionSelected(SharePrivilege.FULL_ACCESS, Privilege.FULL_ACCESS);
                            break;
                        default:
                            PermissionsSpinner.this.listener.onPermissionSelected(SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY, Privilege.READ_NOTE);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the listener still gets the read pair.
                if (PermissionsSpinner.this.listener != null) {
                    PermissionsSpinner.this.listener.onPermissionSelected(SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY, Privilege.READ_NOTE);
                }
            }
        });
    }

    /**
     * Matching by ordinal ties this to the declaration order of SharePrivilege. Ordinal 1
     * selects row 1, ordinal 4 selects row 2, and every other ordinal selects row 0. A null
     * privilege throws.
     */
    public void setSelectedPermission(SharePrivilege privilege) {
        // Matched by enum position
        switch (privilege.ordinal()) {
            case 1:
                setSelection(1);
                break;
            case 4:
                setSelection(2);
                break;
            default:
                setSelection(0);
        }
    }

    /**
     * Privilege ordinals 0, 1 and 2 select the rows with the same numbers, and any other ordinal
     * selects row 0. A null privilege throws.
     */
    public void setSelectedPermission(Privilege privilege) {
        // Matched by enum position
        switch (privilege.ordinal()) {
            case 0:
                setSelection(0);
                break;
            case 1:
                setSelection(1);
                break;
            case 2:
                setSelection(2);
                break;
            default:
                setSelection(0);

        }
    }

    /**
     * Receives the notebook-level and note-level privileges for the chosen row together.
     */
    public interface OnPermissionSelectedListener {
        void onPermissionSelected(SharePrivilege notebookPrivilege, Privilege privilege);
    }
}
