/*
 * Opens a permission dialog that hides the stop-sharing row and any privilege options the loaded
 * invitation restrictions forbid, then preselects the activity's current level. Pressing OK writes
 * the matching PrivilegeLevel and label back to the activity, and Cancel just dismisses.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.evernote.sharing2.PrivilegeLevel;
import com.obnevio.voicenote.R;

class PermissionsClickListener implements View.OnClickListener {

    final NotebookShareActivity activity;

    PermissionsClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SharePermissionDialog dialog = new SharePermissionDialog(activity, activity.getResources().getString(R.string.share_permissions));
        dialog.setViewVisibility(R.id.stop_sharing, View.GONE);
        NotebookShareActivity outerActivity = activity;
        // While restrictions are still null, all three privilege options stay visible.
        if (outerActivity.invitationRestrictions != null) {
            // Each restriction flag hides one option on its own, so all three can be hidden at
            // once.
            if (outerActivity.invitationRestrictions.isNoSetFullAccess())
                dialog.setViewVisibility(R.id.can_edit_n_invite, View.GONE);
            if (outerActivity.invitationRestrictions.isNoSetModify())
                dialog.setViewVisibility(R.id.can_edit, View.GONE);
            if (outerActivity.invitationRestrictions.isNoSetReadPlusActivity())
                dialog.setViewVisibility(R.id.can_view, View.GONE);
        }

        // preselect the radio button for the current privilege level
        switch (activity.privilegeLevel.ordinal()) {
            // Ordinals 0 and 1 get the same selection; any ordinal above 3 leaves the dialog's
            // default selection untouched.
            case 0:
            case 1:
                dialog.updateRadioSelection(false, false, true, false);
                break;
            case 2:
                dialog.updateRadioSelection(false, true, false, false);
                break;
            case 3:
                dialog.updateRadioSelection(true, false, false, false);
                break;
        }
        dialog.show();
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen radio id sets both the stored level and the label text; an id other
                // than these three changes neither but still dismisses the dialog.
                switch (dialog.selectedPermissionId) {
                    case R.id.can_view:
                        activity.privilegeLevel = PrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
                        activity.permissionText.setText(R.string.can_view);
                        break;
                    case R.id.can_edit:
                        activity.privilegeLevel = PrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                        activity.permissionText.setText(R.string.can_edit);
                        break;
                    case R.id.can_edit_n_invite:
                        activity.privilegeLevel = PrivilegeLevel.FULL_ACCESS;
                        activity.permissionText.setText(R.string.can_edit_and_invite);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
