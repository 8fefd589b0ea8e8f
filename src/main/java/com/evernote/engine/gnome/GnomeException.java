package com.evernote.engine.gnome;

/**
 * A failure of the choice screen engine that is reported without stopping the app.
 */
public class GnomeException extends Exception {
    public GnomeException(String message) {
        super(message);
    }
}
