/*
 * Request listener for deleting notes in a space. An error shows a toast for the error code, while
 * onStart logs success, closes the action mode and reloads the notes list.
 */
package com.evernote.ui.cooperation;

import android.view.ActionMode;

import com.evernote.bezier.ClientUtils;

import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.RequestListener;

class DeleteNotesCallback implements RequestListener {
    final ActionMode actionMode;
    final CooperationSpaceNotesFragment fragment;

    DeleteNotesCallback(final CooperationSpaceNotesFragment fragment, final ActionMode actionMode) {
        this.fragment = fragment;
        this.actionMode = actionMode;
    }

    @Override
    public void onError(final ApiException ex) {
        ClientUtils.showErrorToast(ex.getCode());
    }

    @Override
    public void onStart() {
        // Success is handled in onStart; the action mode is finished before reloadData, so
        // selection mode ends before the list refreshes.
        CooperationSpaceNotesFragment.LOG.info("coop_space: del notes success", null);
        this.actionMode.finish();
        this.fragment.reloadData();
    }
}
