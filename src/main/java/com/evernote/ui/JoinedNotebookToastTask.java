/*
 * Runnable that shows a snackbar over the note list announcing the notebook just joined, by name.
 * It returns without showing anything once the fragment is no longer attached to its activity.
 */
package com.evernote.ui;

import com.evernote.util.SnackbarHelper;

import com.obnevio.voicenote.R;

class JoinedNotebookToastTask implements Runnable {

    final NoteListFragment fragment ;
    final String notebookName ;

    JoinedNotebookToastTask(NoteListFragment fragment, String notebookName) {
        this.fragment = fragment ;
        this.notebookName = notebookName ;
    }

    @Override
    public void run() {
        if ( !fragment.isAttachedToActivity()) {
            return ;
        }

        SnackbarHelper.showSnackbar(
                fragment.listContainer,
                fragment.mActivity.getString(R.string.joined_notebook_x, notebookName),
                null,
                null,
                0);
    }

}
