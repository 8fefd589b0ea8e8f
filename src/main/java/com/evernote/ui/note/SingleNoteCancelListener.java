/*
 * Dialog cancel listener whose callback takes no action, so cancelling only closes the dialog.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class SingleNoteCancelListener implements DialogInterface.OnCancelListener {
    SingleNoteCancelListener(SingleNoteFragment $this) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
