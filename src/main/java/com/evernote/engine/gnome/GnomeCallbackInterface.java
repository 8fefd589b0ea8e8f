package com.evernote.engine.gnome;

import com.evernote.client.AbstractAccount;

/**
 * A screen that can show the gnome engine's choice screen. GnomeEngine asks the registered ones
 * newest first; the first that answers true has shown it.
 */
public interface GnomeCallbackInterface {
    boolean showChoiceScreen(AbstractAccount account, String baseUrl, String htmlContent);
}
