/*
 * Cancel handler for a dialog on the thread info screen: cancelling logs a debug line and then
 * finishes the activity that hosts the fragment, so the whole screen closes.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class MessageThreadInfoCancelListener implements DialogInterface.OnCancelListener {

    final MessageThreadInfoFragment fragment;

    MessageThreadInfoCancelListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MessageThreadInfoFragment.LOG.debug("Dialog cancelled, so exit", null);
        fragment.mActivity.finish();
    }
}
