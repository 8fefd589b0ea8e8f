/*
 * Runnable that postIntentUpdate posts; when the handler runs it, it redraws the fragment's
 * migration banner.
 */
package com.evernote.ui;

class EvernoteFragmentStateTask implements Runnable {

    private final EvernoteFragment fragment;

    EvernoteFragmentStateTask(EvernoteFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.refreshMigrationBanner();
    }
}
