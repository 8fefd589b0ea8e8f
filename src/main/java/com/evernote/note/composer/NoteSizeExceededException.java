package com.evernote.note.composer;

/** A note would grow past the account's size limit, and the account can be upgraded. */
public class NoteSizeExceededException extends Exception {
    public NoteSizeExceededException(String message) {
        super(message);
    }
}
