/*
 * Dialog button listener that does nothing when clicked; its constructor takes the fragment but
 * keeps nothing.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class SingleNoteNoopClickListener implements DialogInterface.OnClickListener {
    SingleNoteNoopClickListener(SingleNoteFragment $this) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
