/*
 * Runs on the callback handler to deliver one loaded result: it first lowers the owner's count of
 * undelivered results under countLock, the count the background handler throttles on, then hands
 * the key, what and payload to the listener.
 */
package com.evernote.ui.helper;

class CallbackRunnable implements Runnable {
    final ThumbnailHelper owner;
    final String key;
    final int what;
    final Object payload;

    CallbackRunnable(ThumbnailHelper owner, String key, int what, Object payload) {
        this.owner = owner;
        this.key = key;
        this.what = what;
        this.payload = payload;
    }

    @Override
    public void run() {
        synchronized(this.owner.countLock) {
            this.owner.activeCount--;
        }

        this.owner.listener.onResult(this.key, this.what, this.payload);
    }
}
