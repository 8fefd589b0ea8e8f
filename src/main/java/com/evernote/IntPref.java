package com.evernote;

import com.evernote.client.AccountSettings;

/**
 * An int preference of the app or, with an owner, of one account.
 */
public class IntPref extends AppPrefs.Pref<Integer> {

    public IntPref(String key, Integer defaultValue) {
        super(key, defaultValue, false, null);
    }

    public IntPref(String key, Integer defaultValue, AccountSettings owner) {
        super(key, defaultValue, false, owner);
    }

    IntPref(String key, Integer defaultValue, boolean test) {
        super(key, defaultValue, test, null);
    }

    @Override
    protected Integer read(android.content.SharedPreferences prefs) {
        return prefs.getInt(key, defaultValue == null ? 0 : defaultValue);
    }

    @Override
    protected void write(android.content.SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value == null ? 0 : value);
    }

    /** Adds delta to the stored value (the default when unset) and returns the new value. */
    public synchronized int increment(int delta) {
        int value = getValue() + delta;
        set(value);
        return value;
    }

    public void setInt(int value) {
        set(value);
    }

    /** A count above zero turns the feature on. */
    public boolean isEnabled() {
        return isSet() && getValue() > 0;
    }
}
