package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.share.dialog.ShareNoteDialog;

/**
 * Dialog click handler that closes the menu dialog and then opens the note share dialog with the
 * fragment's current note state.
 */
class SingleNoteShareClickListener implements DialogInterface.OnClickListener {
    final SingleNoteFragment.ShareMenuListener shareListener;

    SingleNoteShareClickListener(SingleNoteFragment.ShareMenuListener shareMenuListener) {
        this.shareListener = shareMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The menu dialog is dismissed before the share dialog opens so the two are never shown
        // together.
        dialog.dismiss();
        BetterFragmentActivity activity = shareListener.this$0.mActivity;
        ShareNoteDialog.showNoteShareDialog(activity,
                shareListener.this$0.noteGuid,
                shareListener.this$0.getNoteTitle(),
                shareListener.this$0.isLinkedNote(),
                !shareListener.this$0.noteAccess.noShare,
                shareListener.listener,
                shareListener.this$0.shareSource);
    }
}
