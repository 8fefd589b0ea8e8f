/*
 * Positive-button handler of the delete confirmation dialog that starts note deletion for the
 * fragment and its action mode, then closes the dialog.
 */
package com.evernote.ui.cooperation;

import android.content.DialogInterface;
import android.view.ActionMode;

class DeleteNotesConfirmListener implements DialogInterface.OnClickListener {
    final ActionMode actionMode;
    final CooperationSpaceNotesFragment fragment;

    DeleteNotesConfirmListener(final CooperationSpaceNotesFragment fragment, final ActionMode actionMode) {
        this.fragment = fragment;
        this.actionMode = actionMode;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Dismiss comes after the delete call, so the dialog stays up until deleteNotes returns.
        CooperationSpaceNotesFragment.deleteNotes(this.fragment, this.actionMode);
        dialogInterface.dismiss();
    }
}
