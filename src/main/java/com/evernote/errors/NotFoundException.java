package com.evernote.errors;

import java.io.IOException;

/** A row (a note, a notebook) that was asked for is not in the database. */
public class NotFoundException extends IOException {
    public NotFoundException(String message) {
        super(message);
    }
}
