/*
 * A per-account SessionTracker store kept in a preferences file named from the user id plus
 * "_PREF_SESSION_DATA". Reads go straight to the preferences. Writes collect in one editor,
 * created lazily and shared, until commit() applies them. Until then, reads still return the old
 * values.
 */
package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;

import java.util.Map;

public class SessionPrefs implements SessionTracker.SessionStore {
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs;

    public SessionPrefs(AbstractAccount account) {
        prefs = getPrefs(account.getUserId() + "_PREF_SESSION_DATA");
    }

    private SharedPreferences getPrefs(String name) {
        return Prefs.getPrefsFile(Evernote.getAppContext(), name);
    }

    private void ensureEditor() {
        if (editor == null) {
            // Every put, remove and clear in a batch goes to this same editor.
            editor = prefs.edit();
        }
    }

    public void commit() {
        if (editor != null) {
            // apply updates memory at once and writes to disk in the background. Dropping the
            // editor makes the next write start a new batch.
            editor.apply();

            editor = null;
        }
    }

    public SessionTracker.SessionStore clear() {
        ensureEditor();
        // In an editor, clear runs first when applied, whatever the call order, so puts in the
        // same batch survive it.
        editor.clear();
        return this;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public SessionTracker.SessionStore putInt(String key, int value) {
        ensureEditor();
        editor.putInt(key, value);
        return this;
    }

    public SessionTracker.SessionStore putLong(String key, long value) {
        ensureEditor();
        editor.putLong(key, value);
        return this;
    }

    public SessionTracker.SessionStore remove(String key) {
        ensureEditor();
        editor.remove(key);
        return this;
    }

    // Copies the shared legacy session data into these preferences
    void migrateLegacy() {
        SharedPreferences legacy = getPrefs("PREF_SESSION_DATA");
        Map<String, ?> items = legacy.getAll();

        items = legacy.getAll();
        AppUpgrader.copyToPreferences(prefs, items);
    }

    @Deprecated
	public SessionPrefs() {
        super();
        prefs = getPrefs("PREF_SESSION_DATA");
    }

    
}
