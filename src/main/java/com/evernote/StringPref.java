package com.evernote;

import com.evernote.client.AccountSettings;

/**
 * A string preference of the app, of the test settings or, with an owner, of one account.
 */
public class StringPref extends AppPrefs.Pref<String> {

    public StringPref(String key, String defaultValue) {
        super(key, defaultValue, false, null);
    }

    public StringPref(String key, String defaultValue, AccountSettings owner) {
        super(key, defaultValue, false, owner);
    }

    StringPref(String key, String defaultValue, boolean test) {
        super(key, defaultValue, test, null);
    }

    @Override
    protected String read(android.content.SharedPreferences prefs) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    protected void write(android.content.SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
    }

    /** The value read as a number, or defaultValue when it is unset or not a number. */
    public int intValue(int defaultValue) {
        try {
            String value = getValue();
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
