// Stand-in for the android-state library (its maker's, not fetched): reads and writes the fields of
// a state saver in a bundle, each key under the saver's own prefix.
package com.evernote.android.state;

import android.os.Bundle;

import java.util.Map;

/** Keyed access to the values one saver keeps in a bundle; a null bundle reads as empty. */
public class InjectionHelper {

    private final String baseKey;
    private final Map<String, Bundler<?>> bundlers;

    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        this.baseKey = baseKey;
        this.bundlers = bundlers;
    }

    private String key(String name) {
        return baseKey + name;
    }

    public boolean getBoolean(Bundle state, String name) {
        return state != null && state.getBoolean(key(name));
    }

    public void putBoolean(Bundle state, String name, boolean value) {
        if (state != null) {
            state.putBoolean(key(name), value);
        }
    }

    public String getString(Bundle state, String name) {
        return state == null ? null : state.getString(key(name));
    }

    public void putString(Bundle state, String name, String value) {
        if (state != null) {
            state.putString(key(name), value);
        }
    }
}
