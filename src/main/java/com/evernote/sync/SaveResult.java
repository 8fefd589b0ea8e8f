package com.evernote.sync;

/**
 * Outcome of a note save that a sync follows: an error kind and the message to show for it.
 */
public class SaveResult {

    public enum SaveError {
        VALID,
        ERROR_NOTE_NOT_CHANGED,
        ERROR_EMPTY_NOTE
    }

    public final SaveError error;
    public final String message;

    public SaveResult(SaveError error, String message) {
        this.error = error;
        this.message = message;
    }
}
