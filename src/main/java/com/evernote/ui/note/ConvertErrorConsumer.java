/*
 * Error consumer for the note-to-text export: it closes the progress dialog, logs the throwable's
 * message and tells the user when the note had no text.
 */
package com.evernote.ui.note;

import android.app.ProgressDialog;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import io.reactivex.functions.Consumer;

class ConvertErrorConsumer implements Consumer {
    ConvertErrorConsumer(CeNoteFragment ceNoteFragment, ProgressDialog progressDialog) {
        dialog = progressDialog;
    }

    final ProgressDialog dialog;

    @Override
    public void accept(Object obj) throws Exception {
        Throwable throwable = (Throwable) obj;
        dialog.dismiss();
        CeNoteFragment.LOGGER.error("convertNoteToTxt - exception thrown: " + throwable.getMessage(), null);
        // Only a message equal to "content is empty", ignoring case, shows the toast; the text
        // export raises it when the plain text is blank after trimming.
        if ("content is empty".equalsIgnoreCase(throwable.getMessage())) {
            ToastUtils.show(R.string.toast_no_content);
        }
    }
}
