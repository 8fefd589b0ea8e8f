/*
 * A fluent wrapper over an org.json JSONObject: call create(), chain put and putOpt, then read the
 * result with getJson(). A JsonBuilder passed as a value is unwrapped to its JSONObject, so
 * builders nest. JSONException is rethrown as an unchecked RuntimeException.
 */
package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private final JSONObject json;

    private JsonBuilder() {
        json = new JSONObject();
    }

    /**
     * Shortcut for a one-entry object. For example, single("a", create().put("b", 1)) gives
     * {"a":{"b":1}}.
     */
    public static JSONObject single(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value instanceof JsonBuilder ? (((JsonBuilder) value).json) : value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    /**
     * Returns the live object, not a copy, so later put calls on this builder still change it.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * JSONObject.put throws for a null name or a non-finite number; that exception surfaces here
     * as a RuntimeException.
     */
    public JsonBuilder put(String name, Object value) {
        try {
            json.put(name, value instanceof JsonBuilder ? (((JsonBuilder) value).json) : value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * putOpt silently skips the entry when name or value is null instead of throwing.
     */
    public JsonBuilder putOpt(String name, Object value) {
        try {
            json.putOpt(name, value instanceof JsonBuilder ? (((JsonBuilder) value).json) : value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }
}
