/*
 * Binds a Long to one SharedPreferences key through the inherited Pref base; the constructors pick
 * app, account or test storage.
 */
package com.evernote;

import com.evernote.client.AccountSettings;

/**
 * A long preference of the app or, with an owner, of one account.
 */
public class LongPref extends AppPrefs.Pref<Long> {

    public LongPref(String key, Long defaultValue) {
        super(key, defaultValue, false, null);
    }

    public LongPref(String key, Long defaultValue, AccountSettings owner) {
        super(key, defaultValue, false, owner);
    }

    LongPref(String key, Long defaultValue, boolean test) {
        super(key, defaultValue, test, null);
    }

    @Override
    protected Long read(android.content.SharedPreferences prefs) {
        // With no default, an absent key reads as 0.
        return prefs.getLong(key, defaultValue == null ? 0L : defaultValue);
    }

    @Override
    protected void write(android.content.SharedPreferences.Editor editor, Long value) {
        // Setting null stores 0, which then reads back as 0, not as the default.
        editor.putLong(key, value == null ? 0L : value);
    }
}
