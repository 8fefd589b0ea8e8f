package com.evernote.errors;

import java.io.IOException;

/** The notebook can't be written to (not found among the notebooks the account may change). */
public class NotWritableException extends IOException {
    public NotWritableException(String message) {
        super(message);
    }
}
