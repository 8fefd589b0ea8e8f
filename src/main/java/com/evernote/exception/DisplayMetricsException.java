package com.evernote.exception;

/** The screen's metrics could not be read (the window is not attached or reports none). */
public class DisplayMetricsException extends RuntimeException {

    public DisplayMetricsException(String message) {
        super(message);
    }
}
