/*
 * Holds an Intent so that running this Runnable starts that activity through the context fragment.
 */
package com.evernote.ui;

import android.content.Intent;

class ContextIntentStarter implements Runnable {
    final ContextFragment fragment;
    final Intent intent;

    ContextIntentStarter(ContextFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.fragment.startActivity(this.intent);
    }

}
