package com.evernote.deeplink;

import android.os.Handler;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of an engine that calls back the screens registered with it, each under a key (adding
 * again under a key replaces the earlier callback), with the engine's initialization state.
 *
 * @param <T> the kind of callback
 */
public abstract class BaseEngine<T> {

    private final Map<String, T> callbacks = new LinkedHashMap<>();

    /** Posts to the main thread, where the callbacks show their screens. */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** Whether the engine logs its steps: debug builds other than custom ones. */
    protected final boolean verboseLogging = AppLocator.features().isDebugBuild() && !Evernote.isCustomBuild();
    protected volatile boolean initialized;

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

    public boolean isReady() {
        return initialized;
    }

    /** Whether no callback is registered (no screen would show what the engine has). */
    protected synchronized boolean isEmpty() {
        return callbacks.isEmpty();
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
