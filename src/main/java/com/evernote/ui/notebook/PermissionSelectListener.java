/*
 * Keeps NotebookPublishedActivity.sharedNotebook in step with the permissions spinner: each
 * selection stores the chosen SharePrivilege and ignores the Privilege argument, so
 * PublishNotebookRunnable later reads the last pick.
 */
package com.evernote.ui.notebook;

import com.evernote.account.Privilege;
import com.evernote.edam.type.SharePrivilege;
import com.evernote.sharing.PermissionsSpinner;

class PermissionSelectListener implements PermissionsSpinner.OnPermissionSelectedListener {
    final NotebookPublishedActivity activity;

    PermissionSelectListener(NotebookPublishedActivity notebookPublishedActivity) {
        this.activity = notebookPublishedActivity;
    }

    @Override
    public void onPermissionSelected(SharePrivilege sharePrivilege, Privilege privilege) {
        this.activity.sharedNotebook = sharePrivilege;
    }
}
