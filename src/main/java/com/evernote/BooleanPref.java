/*
 * Reads and writes one boolean under key through the read and write hooks of the Pref base class.
 * The three constructors differ only in the test flag and the owner they pass up.
 */
package com.evernote;

import com.evernote.client.AccountSettings;

/**
 * A boolean preference: of the app, of the test settings or, with an owner, of one account.
 */
public class BooleanPref extends AppPrefs.Pref<Boolean> {

    public BooleanPref(String key, Boolean defaultValue) {
        super(key, defaultValue, false, null);
    }

    public BooleanPref(String key, Boolean defaultValue, AccountSettings owner) {
        super(key, defaultValue, false, owner);
    }

    BooleanPref(String key, Boolean defaultValue, boolean test) {
        super(key, defaultValue, test, null);
    }

    @Override
    protected Boolean read(android.content.SharedPreferences prefs) {
        // A null default reads as false when the key is unset.
        return prefs.getBoolean(key, defaultValue != null && defaultValue);
    }

    @Override
    protected void write(android.content.SharedPreferences.Editor editor, Boolean value) {
        // A null value is stored as false.
        editor.putBoolean(key, value != null && value);
    }

    public boolean isEnabled() {
        return getValue();
    }
}
