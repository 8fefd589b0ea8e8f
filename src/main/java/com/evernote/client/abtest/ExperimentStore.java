package com.evernote.client.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.google.android.gms.tagmanager.Container;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The experiment values the app reads (ExperimentManager): taken from the tag manager's container
 * for every experiment id, kept in memory and saved so that the next start can load them before
 * any container is fetched.
 */
public class ExperimentStore {
    static final String PREFS_NAME = "experiment_values";
    static final String SOURCE_CONTAINER = "container";
    static final String SOURCE_DEFAULT_CONTAINER = "default";

    private static ExperimentStore instance;

    private final Map<String, ExperimentValue> values = new ConcurrentHashMap<>();

    /** One value of an experiment and where it came from. */
    public static final class ExperimentValue {
        public final String key;
        public final String value;
        public final String source;
        public final long version;
        public final long timestamp;

        ExperimentValue(String key, String value, String source, long version, long timestamp) {
            this.key = key;
            this.value = value;
            this.source = source;
            this.version = version;
            this.timestamp = timestamp;
        }
    }

    public static synchronized ExperimentStore getInstance() {
        if (instance == null) {
            instance = new ExperimentStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value held for the key, or null when there is none. emitKey tells that the read is
     * reported (the caller flushes the analytics queue); the value is the same either way.
     */
    public ExperimentValue getValue(String key, boolean emitKey) {
        return key == null ? null : values.get(key);
    }

    /** Takes every experiment's value from the container, then saves them all. */
    public synchronized void updateFromContainer(Container container) {
        if (container == null) {
            return;
        }
        String source = container.isDefault() ? SOURCE_DEFAULT_CONTAINER : SOURCE_CONTAINER;
        long version = container.getLastRefreshTime();
        long now = System.currentTimeMillis();
        for (Experiment experiment : Experiment.values()) {
            String key = experiment.toString();
            String value = container.getString(key);
            if (value != null && !value.isEmpty()) {
                values.put(key, new ExperimentValue(key, value, source, version, now));
            }
        }
        save();
    }

    private void save() {
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (ExperimentValue v : values.values()) {
            try {
                JSONObject json = new JSONObject();
                json.put("value", v.value);
                json.put("source", v.source);
                json.put("version", v.version);
                json.put("timestamp", v.timestamp);
                editor.putString(v.key, json.toString());
            } catch (JSONException e) {
                // a value that can't be written is left out of the saved set
            }
        }
        editor.apply();
    }

    /** Loads the values saved by an earlier run; true when there were any. */
    public synchronized boolean loadSavedValues() {
        boolean loaded = false;
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                values.put(entry.getKey(), new ExperimentValue(entry.getKey(), json.getString("value"),
                        json.optString("source"), json.optLong("version"), json.optLong("timestamp")));
                loaded = true;
            } catch (JSONException e) {
                // an unreadable entry is skipped
            }
        }
        return loaded;
    }

    /** Drops the saved values; those in memory stay until the next update. */
    public synchronized void clearSavedValues() {
        prefs().edit().clear().apply();
    }

    /** Drops every value, in memory and saved. */
    public synchronized void clear() {
        values.clear();
        clearSavedValues();
    }
}
