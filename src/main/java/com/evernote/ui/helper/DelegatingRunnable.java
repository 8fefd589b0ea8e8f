/*
 * Runnable that, each time it runs, asks the given upload queue to schedule its next check.
 */
package com.evernote.ui.helper;

class DelegatingRunnable implements Runnable {
    final UploadQueue target;
    DelegatingRunnable(UploadQueue target) { this.target = target; }
    @Override
    public void run() { target.scheduleNextCheck(); }
}
