/*
 * Publishes the activity's notebook: it loads the notebook, marks it published, fills its
 * BusinessNotebook part with the description, the chosen sharedNotebook privilege and the
 * recommended flag, and sends it back through the notebook loader. On success the UI thread
 * requests a manual sync, closes dialogs, finishes the activity and toasts the saving message with
 * notebookName; on any exception dialog 1281 is shown instead. The saving flag is cleared in
 * either case.
 */
package com.evernote.ui.notebook;

import com.evernote.api.type.BusinessNotebook;
import com.evernote.account.ItemMeta;
import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

class PublishNotebookRunnable implements Runnable {
    final NotebookPublishedActivity activity;
    final String description;

    PublishNotebookRunnable(NotebookPublishedActivity notebookPublishedActivity, String description) {
        this.activity = notebookPublishedActivity;
        this.description = description;
    }

    @Override
    public void run() {
        try {
            ItemMeta notebook = this.activity.getNotebookLoader().getNotebook();
            notebook.setPublished(true);
            BusinessNotebook businessNotebook = notebook.getBusinessNotebook();
            // A notebook with no BusinessNotebook part gets a new one, so the description and
            // privilege are set before every update.
            if (businessNotebook == null) {
                businessNotebook = new BusinessNotebook();
            }
            businessNotebook.setNotebookDescription(this.description);
            businessNotebook.setPrivilege(this.activity.sharedNotebook);
            businessNotebook.setRecommended(true);
            notebook.setBusinessNotebook(businessNotebook);
            this.activity.getNotebookLoader().updateBusinessNotebook(notebook);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reason string is the fixed text followed by the anonymous Runnable's
                    // class name, since getClass() is called inside it.
                    SyncService.requestSync(PublishNotebookRunnable.this.activity, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), TextHelpers.newBuilderWith("auto sync after publishing to business").append(getClass().getName()).toString());
                    PublishNotebookRunnable.this.activity.betterRemoveAllDialogs();
                    PublishNotebookRunnable.this.activity.finish();
                    ToastUtils.showText(String.format(PublishNotebookRunnable.this.activity.getString(R.string.saving_changes_to), new Object[]{PublishNotebookRunnable.this.activity.notebookName}), 0);
                }
            });
        } catch (Exception e) {
            this.activity.betterShowDialog(1281);
        } finally {
            // saving is cleared whether the update returned or threw.
            this.activity.saving = false;
        }
    }
}
