/*
 * Process-wide store of per-notebook expanded or collapsed flags, kept in the private preference
 * file notebook_display.pref and created lazily from the application context on the first
 * getInstance call. Each flag's key is the prefix H_R_ followed by the integer id.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class NotebookPreferences {
    protected static final TaggedLogger LOGGER_TAG_NOTEBOOK;

    static {
        String simpleName = NotebookPreferences.class.getSimpleName();
        LOGGER_TAG_NOTEBOOK = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    private static NotebookPreferences instance = null;
    private SharedPreferences preferences;

    /**
     * Both the method and the inner block lock the class, so first-time creation happens once even
     * with concurrent callers.
     */
    public static synchronized NotebookPreferences getInstance() {
        NotebookPreferences notebookPreferences;
        synchronized (NotebookPreferences.class) {
            if (instance == null) {
                instance = new NotebookPreferences(Evernote.getAppContext());
            }
            notebookPreferences = instance;
        }
        return notebookPreferences;
    }

    private NotebookPreferences(Context context) {
        LOGGER_TAG_NOTEBOOK.debug("creating new NotebookPreferences()", null);
        this.preferences = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }

    public boolean isNotebookExpanded(int id) {
        // For id 42 the key is H_R_42; an id never stored reads as true, that is, expanded.
        return this.preferences.getBoolean("H_R_" + id, true);
    }

    public void setNotebookExpanded(int id, boolean expanded) {
        // apply updates memory immediately and writes to disk in the background.
        this.preferences.edit().putBoolean("H_R_" + id, expanded).apply();
    }
}
