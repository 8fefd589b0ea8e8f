package com.evernote.note.composer.draft;

import android.os.Handler;
import android.os.Looper;

import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

/**
 * Looper thread whose handler is created in run(); callers must wait on awaitReady() before using
 * handler.
 */
class DraftHandlerThread extends Thread {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = DraftHandlerThread.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    public Handler handler = null;
    private Handler.Callback callback = null;
    private boolean ready = false;

    public DraftHandlerThread(Handler.Callback handlerCallback) {
        callback = handlerCallback;
    }

    // waits until this Thread is performing in its run() method
    public synchronized boolean awaitReady() {
        // Interrupts are swallowed and the wait resumes, so this returns only once run() has set
        // ready, and then always returns true.
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return ready;
    }


    @Override
    public void run() {
        LOG.debug("run()::started", null);
        Looper.prepare();

        // The handler is created after Looper.prepare() so that it binds to this thread's looper.
        handler = new Handler(callback);

        synchronized(this) { // need this block because "ready" can only safely be
            // read / changed from within synchronized blocks
            ready = true; // flag that we're ready to receive messages
            notify(); // notify any Threads currently waiting in awaitReady()
        }

        // Blocks until the looper quits; the log below runs only after that.
        Looper.loop();
        LOG.debug("run()::loop called", null);
    }
}
