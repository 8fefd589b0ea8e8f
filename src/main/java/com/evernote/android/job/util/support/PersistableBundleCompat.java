/*
 * Holds job extras as a map from key to boxed value, with typed getters that fall back to a
 * default or null when the key is missing or holds another type. saveToJson writes each entry as
 * an object with a type code "t" and a value "v", and fromJson reads that code to rebuild the same
 * Java type. An int and a long of equal value therefore stay apart after a round trip. The copy
 * constructor gives the copy its own map, but arrays inside it are shared with the original.
 */
package com.evernote.android.job.util.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Extras of a job request: typed values by key that are kept with the request (as JSON) and handed
 * to the job when it runs.
 */
public final class PersistableBundleCompat {

    /**
     * Holds Boolean, Integer, Long, String, int[], String[] or null values, written by the put
     * methods and by fromJson.
     */
    private final Map<String, Object> values;

    public PersistableBundleCompat() {
        this(new HashMap<>());
    }

    public PersistableBundleCompat(@NonNull PersistableBundleCompat other) {
        // The map is new but its array values are the same objects, so changing an int[] after
        // copying shows in both bundles.
        this(new HashMap<>(other.values));
    }

    /**
     * The map is taken as it is, not copied, so each public constructor passes in a fresh one.
     */
    private PersistableBundleCompat(Map<String, Object> values) {
        this.values = values;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        // The type check stands in for a cast, so a key that holds an Integer makes getBoolean
        // return the default instead of throwing.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putIntArray(String key, int[] value) {
        values.put(key, value);
    }

    @Nullable
    public int[] getIntArray(String key) {
        Object value = values.get(key);
        // Null when the key is missing or holds anything other than an int[].
        return value instanceof int[] ? (int[]) value : null;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        // Only a Long matches, so putInt("a", 5) followed by getLong("a", 0) returns 0.
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public void putString(String key, String value) {
        // A null value is kept under the key and is saved with the type code "n".
        values.put(key, value);
    }

    @Nullable
    public String getString(String key, @Nullable String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value);
    }

    @Nullable
    public String[] getStringArray(String key) {
        Object value = values.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public boolean containsKey(String key) {
        // Also true for a key that holds null.
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The values as JSON; each entry names its type so that it reads back as it was put. */
    @NonNull
    public String saveToJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                JSONObject item = new JSONObject();
                // Arrays are tested first, and null next, because the else branch below treats any
                // other object as one of the single values.
                if (value instanceof int[]) {
                    JSONArray array = new JSONArray();
                    for (int i : (int[]) value) array.put(i);
                    item.put("t", "ia").put("v", array);
                } else if (value instanceof String[]) {
                    JSONArray array = new JSONArray();
                    // Null elements are written as JSON null so that fromJson's isNull check
                    // brings them back as null instead of the text "null".
                    for (String s : (String[]) value) array.put(s == null ? JSONObject.NULL : s);
                    item.put("t", "sa").put("v", array);
                } else if (value == null) {
                    item.put("t", "n");
                } else {
                    // For example, putLong("n", 7L) is written as {"n":{"t":"l","v":7}}, and the
                    // "l" makes fromJson read it back as a Long rather than an Integer.
                    String type = value instanceof Boolean ? "b" : value instanceof Integer ? "i" : value instanceof Long ? "l" : "s";
                    item.put("t", type).put("v", value);
                }
                json.put(entry.getKey(), item);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so this method declares no
            // exception.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @NonNull
    public static PersistableBundleCompat fromJson(@Nullable String text) {
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        // Null or empty text gives an empty bundle instead of a parse error.
        if (text == null || text.isEmpty()) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value must be an object that has a "t" member, or the JSONException below
                // ends the whole parse.
                JSONObject item = json.getJSONObject(key);
                switch (item.getString("t")) {
                    case "b": bundle.values.put(key, item.getBoolean("v")); break;
                    case "i": bundle.values.put(key, item.getInt("v")); break;
                    case "l": bundle.values.put(key, item.getLong("v")); break;
                    case "s": bundle.values.put(key, item.getString("v")); break;
                    case "ia": {
                        JSONArray array = item.getJSONArray("v");
                        int[] ints = new int[array.length()];
                        for (int i = 0; i < ints.length; i++) ints[i] = array.getInt(i);
                        bundle.values.put(key, ints);
                        break;
                    }
                    case "sa": {
                        JSONArray array = item.getJSONArray("v");
                        String[] strings = new String[array.length()];
                        // isNull is true for a JSON null element, so such elements come back as
                        // null strings.
                        for (int i = 0; i < strings.length; i++) strings[i] = array.isNull(i) ? null : array.getString(i);
                        bundle.values.put(key, strings);
                        break;
                    }
                    // Both "n" and any type code not listed store null under the key, so
                    // containsKey still reports the key.
                    default: bundle.values.put(key, null);
                }
            }
        } catch (JSONException e) {
            // Any error discards the whole bundle; no partly read extras are returned.
            throw new IllegalArgumentException("Broken job extras: " + text, e);
        }
        return bundle;
    }

    @Override
    public String toString() {
        // The text is the same JSON that saveToJson stores.
        return saveToJson();
    }
}
