/*
 * Runnable that starts a prepared intent from the given activity, so the launch can be posted and
 * run later.
 */
package com.evernote.ui;

import android.content.Intent;

class StartActivityRunnable implements Runnable {

    final ContractNoUiActivity activity;
    final Intent intent;

    StartActivityRunnable(ContractNoUiActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
