/*
 * Deferred task that binds note info on the detail activity, doing nothing while its noteFeedsItem
 * is still null.
 */
package com.obnevio.discoveryinxiang;

class NoteDetailLoadRunnable implements Runnable{

    final EverHubNoteDetailWebActivity activity;

    NoteDetailLoadRunnable(EverHubNoteDetailWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.noteFeedsItem == null) {
            return;
        }
        activity.bindNoteInfo();
    }
}
