/*
 * Success consumer for the note-to-text export: it closes the progress dialog and hands the
 * produced text file to the share helper with the note title and guid.
 */
package com.evernote.ui.note;

import android.app.ProgressDialog;

import com.obnevio.mine.util.ShareFileHelper;

import io.reactivex.functions.Consumer;

import java.io.File;

class TxtFileConsumer implements Consumer {
    TxtFileConsumer(CeNoteFragment ceNoteFragment, ProgressDialog progressDialog) {
        fragment = ceNoteFragment;
        dialog = progressDialog;
    }

    final CeNoteFragment fragment;
    final ProgressDialog dialog;

    @Override
    public void accept(Object obj) throws Exception {
        File file = (File) obj;
        dialog.dismiss();
        // The file is shared only when it is non-null and exists as a regular file; otherwise the
        // dialog just closes.
        if (file != null && file.isFile() && file.exists()) {
            ShareFileHelper.shareFile(fragment.mActivity, file, fragment.resolveTitle().title == null ? "" : fragment.resolveTitle().title, fragment.getGuid2());
        }
    }
}
