/*
 * Maps String keys to raw values, with typed getters that cast what is stored and typed setters
 * that box their arguments.
 */
package com.evernote.eninkcontrol.plist;

import java.util.HashMap;

public class PListDictionary extends PListObject
{
    HashMap<String, Object> map = new HashMap<String, Object>();

    public boolean getBoolean(String key) {
        // A missing key yields null, and unboxing it throws NullPointerException; a value that is
        // not a Boolean throws ClassCastException.
        return (Boolean) map.get(key);
    }

    public int getInt(String key) {
        // Any Number is accepted, so a Long from the decoder and an Integer from putInt both read
        // back; intValue truncates longs outside the int range.
        return ((Number) map.get(key)).intValue();
    }

    public long getLong(String key) {
        return ((Number) map.get(key)).longValue();
    }

    public String getString(String key) {
        return (String) map.get(key);
    }

    /**
     * A missing key returns defaultDict.
     */
    public PListObject getPlist(String key, PListObject defaultDict) {
        // A key mapped to null also returns the default, and a value that is not a PListObject
        // throws ClassCastException.
        Object value = map.get(key);
        if (value == null)
            return defaultDict;
        return (PListObject) value;
    }

    public byte[] getData(String key, byte[] defaultValue) {
        // A key stored with a null value is treated like a missing one and returns defaultValue.
        Object value = map.get(key);
        if (value == null)
            return defaultValue;
        return (byte[]) value;
    }

    /**
     * A missing key returns defaultValue.
     */
    public String getStringOrDefault(String key, String defaultValue) {
        Object value = map.get(key);
        if (value == null)
            return defaultValue;
        return (String) value;
    }

    public void putPlist(String key, PListObject dict) {
        // An existing entry under the same key is replaced.
        map.put(key, dict);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putData(String key, byte[] data) {
        map.put(key, data);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }
}
