package com.evernote.deeplink;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An engine that calls back the screens registered with it, each under a key; adding again under a
 * key replaces the earlier callback.
 *
 * @param <T> the kind of callback
 */
public abstract class BaseEngine<T> {

    private final Map<String, T> callbacks = new LinkedHashMap<>();

    protected abstract TaggedLogger getLogger();

    protected synchronized void addCallback(String key, T callback) {
        callbacks.remove(key);
        callbacks.put(key, callback);
    }

    protected synchronized void removeCallback(String key) {
        if (callbacks.remove(key) == null) {
            getLogger().warn("removeCallback - no callback for key = " + key, null);
        }
    }

    /** A fresh copy, in the order of adding. */
    protected synchronized List<T> getCallbacks() {
        return new ArrayList<>(callbacks.values());
    }

    /** Drops every callback; a subclass then releases its own state. */
    public synchronized boolean shutdown() {
        callbacks.clear();
        return true;
    }
}
