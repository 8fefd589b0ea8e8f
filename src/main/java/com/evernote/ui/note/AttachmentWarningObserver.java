/*
 * Reacts to the Boolean from the attachment type check before publishing: on true it shows a
 * warning dialog first, otherwise it opens the publish preview directly.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.evernote.util.SimpleObserver;
import com.obnevio.voicenote.R;

import com.evernote.AppPrefs;

class AttachmentWarningObserver extends SimpleObserver {
    final CeNoteFragment fragment;

    AttachmentWarningObserver(CeNoteFragment ceNoteFragment) {
        fragment = ceNoteFragment;
    }

    @Override
    public void onNext(Object obj) {
        if ((Boolean) obj) {
            // The preview opens only from the dialog's button, so dismissing the dialog any other
            // way skips publishing.
            new AlertDialog.Builder(fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, (dialog, which) -> {
                dialog.dismiss();
                fragment.openPublishPreview();
            }).create().show();
            // The preference is written as soon as the dialog is shown, without waiting for the
            // user to press the button.
            AppPrefs.putBoolean(fragment.mActivity, "share_note_with_attachment_file", true);
        } else {
            fragment.openPublishPreview();
        }
    }
}
