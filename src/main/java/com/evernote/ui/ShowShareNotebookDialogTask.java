/*
 * Deferred task that records a show event for the share-notebook dialog, then asks the fragment to
 * show dialog id 2114.
 */
package com.evernote.ui;

import com.evernote.client.analytics.EventTracker2;

class ShowShareNotebookDialogTask implements Runnable {
    final NoteListFragment fragment ;

    ShowShareNotebookDialogTask(NoteListFragment fragment) {
        this.fragment = fragment ;
    }

    @Override
    public void run() {
        EventTracker2.trackEvent("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        fragment.showDialog(2114);
    }
}
