package com.evernote.errors;

/** Carries another throwable to the error reporter when it can't be reported itself. */
public class WrappedException extends Exception {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
