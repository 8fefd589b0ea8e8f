package com.evernote.messaging.ui;

/**
 * The recipient entry field of the message composer, as far as the recipient sources name it:
 * the listener of its changes and its configuration, which a source is asked about before it
 * takes or removes an item.
 */
public class RecipientField {

    public interface Listener {
    }

    public static class Configuration {
    }
}
