/*
 * Dialog with four radio rows for a share permission: can view, can edit, full access (driven by
 * the can_edit_n_invite row) and stop sharing. A click on a row stores the row's view id in
 * selectedPermissionId and marks only the matching radio; setPermission preselects a radio from a
 * SharePrivilege without touching that id. OK and Cancel actions come from the caller through
 * setOkListener and setCancelListener, and setViewVisibility shows or hides views by id.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evernote.edam.type.SharePrivilege;
import com.obnevio.voicenote.R;

public class SharePermissionDialog extends Dialog {
    private View canEditRadio;
    private View canViewRadio;
    private View contentView;
    private View.OnClickListener clickListener;
    private View fullAccessRadio;
    private View okButton;
    /**
     * Holds the view id of the last clicked row, not a privilege; it stays 0 until a row is
     * clicked, even after setPermission.
     */
    protected int selectedPermissionId;
    private View cancelButton;
    private View stopSharingRadio;

    public SharePermissionDialog(Context context, String title) {
        super(context);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored before the switch, so it changes even for a view no case
                // matches; only the four rows get this listener.
                selectedPermissionId = v.getId();
                switch (selectedPermissionId) {
                    case R.id.can_view:
                        updateRadioSelection(false, false, true, false);
                        return;
                    case R.id.can_edit:
                        updateRadioSelection(false, true, false, false);
                        return;
                    // The can_edit_n_invite row drives the full-access radio.
                    case R.id.can_edit_n_invite:
                        updateRadioSelection(true, false, false, false);
                        return;
                    case R.id.stop_sharing:
                        updateRadioSelection(false, false, false, true);
                        return;
                    default:
                        return;
                }
            }
        };
        // The layout is inflated with no parent and becomes the whole dialog content.
        contentView = getLayoutInflater().inflate(R.layout.share_permission_dialog, null);
        ((TextView) contentView.findViewById(com.obnevio.voicenote.R.id.title)).setText(title);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        canViewRadio = contentView.findViewById(R.id.can_view_radio);
        canEditRadio = contentView.findViewById(R.id.can_edit_radio);
        fullAccessRadio = contentView.findViewById(R.id.full_access_radio);
        stopSharingRadio = contentView.findViewById(R.id.stop_sharing_radio);
        okButton = contentView.findViewById(R.id.ok);
        cancelButton = contentView.findViewById(R.id.cancel);
        contentView.findViewById(R.id.can_edit_n_invite).setOnClickListener(clickListener);
        contentView.findViewById(R.id.can_edit).setOnClickListener(clickListener);
        contentView.findViewById(R.id.can_view).setOnClickListener(clickListener);
        contentView.findViewById(R.id.stop_sharing).setOnClickListener(clickListener);
    }

    public int getSelectedPermissionId() {
        return selectedPermissionId;
    }

    public void setPermission(SharePrivilege privilege) {
        // Chosen by ordinal: 0 and 2 select can view, 1 can edit, 4 and 5 full access; any other
        // ordinal, 3 included, keeps the current radios, and no ordinal selects stop sharing. A
        // null privilege throws NullPointerException at ordinal().
        switch (privilege.ordinal()) {
            case 0:
            case 2:
                updateRadioSelection(false, false, true, false);
                break;
            case 1:
                updateRadioSelection(false, true, false, false);
                break;
            case 4:
            case 5:
                updateRadioSelection(true, false, false, false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets all four radios at once; each caller here passes a single true, which keeps exactly one
     * row selected.
     */
    protected void updateRadioSelection(boolean fullAccess, boolean canEdit, boolean canView, boolean stopSharing) {
        fullAccessRadio.setSelected(fullAccess);
        canEditRadio.setSelected(canEdit);
        canViewRadio.setSelected(canView);
        stopSharingRadio.setSelected(stopSharing);
    }

    /**
     * The OK and Cancel buttons get listeners only through these setters; the constructor wires
     * neither.
     */
    public void setCancelListener(android.view.View.OnClickListener cancelListener) {
        cancelButton.setOnClickListener(cancelListener);
    }

    public void setOkListener(android.view.View.OnClickListener okListener) {
        okButton.setOnClickListener(okListener);
    }

    /**
     * Looks the id up in the inflated content on each call; an id not in the layout makes
     * findViewById return null and setVisibility throw.
     */
    public void setViewVisibility(int id, int visibility) {
        contentView.findViewById(id).setVisibility(visibility);
    }
}
