package com.evernote.note.composer;

/** A note would grow past the account's size limit, and no upgrade raises it. */
public class NoteSizeLimitException extends Exception {
    public NoteSizeLimitException(String message) {
        super(message);
    }
}
