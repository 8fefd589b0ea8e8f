/*
 * On any dialog button, removes all of a `MessageThreadInfoFragment`'s dialogs and then reports
 * the dialog to it as confirmed.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class ThreadInfoDialogListener implements android.content.DialogInterface.OnClickListener {

    final MessageThreadInfoFragment fragment;

    ThreadInfoDialogListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.betterRemoveAllDialogs();
        fragment.onDialogConfirmed();
    }

}
