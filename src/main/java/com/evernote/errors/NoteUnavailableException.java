package com.evernote.errors;

import java.io.IOException;

/** The note can't be opened: its local copy is not the one that is needed. */
public class NoteUnavailableException extends IOException {
    public NoteUnavailableException(String message) {
        super(message);
    }
}
