package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

/**
 * A value that, once set through set, calls onTimeout after the delay unless it is set again
 * first; onTimeout usually puts the value back with setValue.
 */
public class DelayedFlag<T> {

    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };
    private T value;

    public DelayedFlag(long delayMs, T initial) {
        this.delayMs = delayMs;
        this.value = initial;
    }

    public synchronized T get() {
        return value;
    }

    /** Sets the value and (re)starts the delay. */
    public synchronized void set(T newValue) {
        value = newValue;
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, delayMs);
    }

    /** Sets the value and stops a pending delay. */
    public synchronized void setValue(T newValue) {
        value = newValue;
        handler.removeCallbacks(timeout);
    }

    protected synchronized void onTimeout() {
    }
}
