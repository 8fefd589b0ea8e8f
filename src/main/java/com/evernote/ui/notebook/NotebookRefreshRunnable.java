/*
 * Fills the publish screen from the loaded notebook: it removes all dialogs, then, if the activity
 * holds a businessNotebook with a BusinessNotebook part, copies its description into
 * descriptionEdit and its privilege into sharedNotebook and the permissions spinner, and sets
 * loaded to true.
 */
package com.evernote.ui.notebook;

import com.evernote.api.type.BusinessNotebook;
import com.evernote.util.TextViewUtil;

class NotebookRefreshRunnable implements Runnable {
    final NotebookPublishedActivity activity;

    NotebookRefreshRunnable(NotebookPublishedActivity notebookPublishedActivity) {
        this.activity = notebookPublishedActivity;
    }

    @Override
    public void run() {
        this.activity.betterRemoveAllDialogs();
        // If either object is null, the dialogs are still removed but loaded is left as it was.
        if (this.activity.businessNotebook != null) {
            BusinessNotebook businessNotebook = this.activity.businessNotebook.getBusinessNotebook();
            if (businessNotebook != null) {
                TextViewUtil.setText(this.activity.descriptionEdit, businessNotebook.getNotebookDescription());
                this.activity.sharedNotebook = businessNotebook.getPrivilege();
                this.activity.permissionsSpinner.setSelectedPermission(this.activity.sharedNotebook);
                this.activity.loaded = true;
            }
        }
    }
}
