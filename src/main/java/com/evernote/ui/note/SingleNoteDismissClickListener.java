/*
 * Dialog button listener whose onClick takes no action; the button press itself triggers nothing
 * here.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class SingleNoteDismissClickListener implements DialogInterface.OnClickListener {
    SingleNoteDismissClickListener(SingleNoteFragment $this) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
