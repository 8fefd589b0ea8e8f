/*
 * Dialog button handler for the thread info fragment: pressing any button, whatever its index,
 * removes every dialog the fragment is showing.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class MessageThreadInfoDialogListener implements DialogInterface.OnClickListener {

    final MessageThreadInfoFragment fragment;

    MessageThreadInfoDialogListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.betterRemoveAllDialogs();
    }

}
