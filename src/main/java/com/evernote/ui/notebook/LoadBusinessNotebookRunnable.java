/*
 * Reads the name of the activity's notebookGuid from the linked provider into the activity's
 * notebookName, then has the toolbar refreshed on the UI thread.
 */
package com.evernote.ui.notebook;

class LoadBusinessNotebookRunnable implements Runnable {
    final NotebookPublishedActivity activity;

    LoadBusinessNotebookRunnable(NotebookPublishedActivity notebookPublishedActivity) {
        this.activity = notebookPublishedActivity;
    }

    @Override
    public void run() {
        this.activity.notebookName = this.activity.getAccount().getLinkedProvider().getNotebookName(this.activity.notebookGuid, true);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadBusinessNotebookRunnable.this.activity.refreshToolbar();
            }
        });
    }
}
