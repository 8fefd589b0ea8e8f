package com.evernote.errors;

/** The database file's path can't be used (gone, or not accessible). */
public class DbPathException extends Exception {
    public DbPathException() {
        super();
    }

    public DbPathException(String message) {
        super(message);
    }
}
