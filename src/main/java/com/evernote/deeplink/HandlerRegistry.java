package com.evernote.deeplink;

import android.os.Handler;
import android.os.Looper;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The base of an engine that hands its messages to handlers, each under a key (registering again
 * under a key replaces the earlier handler), with the engine's initialization state.
 *
 * @param <T> the kind of handler
 */
public abstract class HandlerRegistry<T> {

    private final Map<String, T> handlers = new LinkedHashMap<>();

    /** Posts to the main thread, where an engine drives its views. */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Whether the engine logs its steps: debug builds only. */
    protected final boolean debugMode = AppLocator.features().isDebugBuild();
    /** Set while an initialization runs, so a second one does not start beside it. */
    protected final AtomicBoolean initializing = new AtomicBoolean(false);
    protected volatile boolean initializeCalled;
    protected volatile boolean initialized;
    protected volatile boolean errorInitializing;

    protected abstract TaggedLogger getLogger();

    protected synchronized void register(String key, T handler) {
        handlers.remove(key);
        handlers.put(key, handler);
    }

    /** A fresh copy (an ArrayList), in the order of registration. */
    protected synchronized List<T> getHandlers() {
        return new ArrayList<>(handlers.values());
    }

    /** Drops every handler; a subclass then releases its own state. */
    public synchronized boolean shutdown() {
        handlers.clear();
        return true;
    }
}
