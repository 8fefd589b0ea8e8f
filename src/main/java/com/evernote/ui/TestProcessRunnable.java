/*
 * Runnable that, when run, kills the application process obtained from AppLocator.
 */
package com.evernote.ui;

import com.evernote.util.AppLocator;

class TestProcessRunnable implements Runnable {
    final TestPreferenceActivity activity;

    TestProcessRunnable(TestPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLocator.evernoteProcess().kill();
    }
}
