/*
 * Launches the broker's intent when one is given, then always reports the deep link for the
 * activity's account, even when no intent was started.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.Evernote;

class StartActivityTask implements Runnable {

    final URIBrokerActivity activity;
    final Intent intent;

    StartActivityTask(final URIBrokerActivity activity, final Intent intent
    ) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (intent != null) {
            activity.startActivity(intent);
        }
        Evernote.onDeepLink(activity.getAccount());
    }
}
