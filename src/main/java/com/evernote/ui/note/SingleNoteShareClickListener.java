/*
 * Dialog button listener that closes the dialog and opens the note share dialog, using the note
 * id, title, linked state, sharing permission, share type and share source from the share menu
 * listener's fragment.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.share.dialog.ShareNoteDialog;

class SingleNoteShareClickListener implements DialogInterface.OnClickListener {
    final SingleNoteFragment.ShareMenuListener shareListener;

    SingleNoteShareClickListener(SingleNoteFragment.ShareMenuListener shareMenuListener) {
        this.shareListener = shareMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        BetterFragmentActivity activity = shareListener.fragment.mActivity;
        // Sharing is allowed exactly when the fragment's note access does not have noShare set.
        ShareNoteDialog.showNoteShareDialog(activity,
                shareListener.fragment.noteGuid,
                shareListener.fragment.getNoteTitle(),
                shareListener.fragment.isLinkedNote(),
                !shareListener.fragment.noteAccess.noShare,
                shareListener.type,
                shareListener.fragment.shareSource);
    }
}
