package com.evernote.eninkcontrol;

/** A failure of the ink page store, reported to the control's host; fatal when the page is lost. */
public class PageException extends Exception {
    public final boolean fatal;

    public PageException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public PageException(String message, boolean fatal, Throwable cause) {
        super(message, cause);
        this.fatal = fatal;
    }
}
