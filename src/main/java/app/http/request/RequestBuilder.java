/*
 * Holds the mutable state shared by the GET and POST builders and exposes fluent setters. The type
 * parameter lets each setter return the concrete subclass, so a chain can end in its execute.
 * Fields are package-private so the subclasses in this package read them directly.
 */
package app.http.request;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.melsatia.TextResponseCallback;

import org.json.JSONObject;

public abstract class RequestBuilder<T extends RequestBuilder> {

    String url;
    Object tag;
    Map<String, String> params;
    Map<String, String> headerMap;
    JSONObject jsonBody = null;
    String content;
    JsonObject jsonObjectBody = null;
    /**
     * When true, content is sent as the POST body ahead of every other body source.
     */
    boolean rawBody = false;
    String textBody = null;

    public T setTag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * LinkedHashMap keeps parameters in the order added, which fixes query and JSON key order;
     * adding an existing key replaces its value.
     */
    public T addParam(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return (T) this;
    }

    public T setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
        return (T) this;
    }

    public T setJsonObjectBody(JsonObject jsonObjectBody) {
        this.jsonObjectBody = jsonObjectBody;
        return (T) this;
    }

    public T setRawBody(boolean rawBody) {
        this.rawBody = rawBody;
        return (T) this;
    }

    /**
     * The first header added also seeds User-Agent with "EDAMVersion=V2", and adding User-Agent
     * explicitly overwrites it. Without any addHeader call no headers are set at all.
     */
    public T addHeader(String key, String val) {
        if (this.headerMap == null) {
            headerMap = new LinkedHashMap<>();
            headerMap.put("User-Agent", "EDAMVersion=V2");
        }
        headerMap.put(key, val);
        return (T) this;
    }

    public T setContent(String content) {
        this.content = content;
        return (T) this;
    }


    public abstract void execute(TextResponseCallback callback);
}
