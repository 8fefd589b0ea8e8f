package com.evernote.deeplink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The handlers that an engine hands its messages to, each under a key; registering again under a
 * key replaces the earlier handler.
 *
 * @param <T> the kind of handler
 */
public class HandlerRegistry<T> {

    private final Map<String, T> handlers = new LinkedHashMap<>();

    protected synchronized void register(String key, T handler) {
        handlers.remove(key);
        handlers.put(key, handler);
    }

    protected synchronized void unregister(String key) {
        handlers.remove(key);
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
