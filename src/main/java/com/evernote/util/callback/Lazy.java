package com.evernote.util.callback;

import app.text.TextHelpers;

/**
 * Computes its value once, on the first get, with double-checked locking.
 */
public abstract class Lazy<T> {

    protected abstract T compute();

    private T value;
    private volatile boolean computed = false;

    public final T get() {
        // computed is volatile, so a thread that reads it as true also sees the stored value.
        // A null result is cached like any other value.
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = compute();
                    computed = true;
                }
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return TextHelpers.appendAndBuild(TextHelpers.newBuilderWith("Lazy{"),
                computed ? String.valueOf(value) : "not computed yet", "}");
    }

}
