/*
 * Lazily starts one background-priority HandlerThread on the first call and returns its Looper
 * from then on; the method lock makes concurrent first callers share that single thread.
 */
package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * Singleton for a HandlerThread looper for use in background asynchronous tasks.
 * 
 */
public class BackgroundLooper {

    private static Looper looper;

    public static synchronized Looper getLooper() {
        if (looper == null) {
            HandlerThread thread = new HandlerThread(BackgroundLooper.class.getName(),
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            looper = thread.getLooper();
        }
        return looper;
    }

}
