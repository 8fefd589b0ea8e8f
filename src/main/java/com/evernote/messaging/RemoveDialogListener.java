/*
 * Dialog button listener that, for whichever button is pressed, tells the thread-info fragment the
 * removal is confirmed and then calls its betterRemoveDialog with 4726.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class RemoveDialogListener implements DialogInterface.OnClickListener {

    final MessageThreadInfoFragment fragment;

    RemoveDialogListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onRemoveConfirmed();
        fragment.betterRemoveDialog(4726);
    }

}
