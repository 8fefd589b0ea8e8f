/*
 * Thin wrapper that makes unexecuted OkHttp Calls on the shared default client; execute and
 * newCall do the same thing, and the caller still has to run or enqueue the Call.
 */
package com.evernote.util.condition;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.evernote.logging.tagged.TaggedLogger;

public class HttpService {

    protected final OkHttpClient client;

    static {
        TaggedLogger.forClass(HttpService.class);
    }

    public HttpService() {
        client = HttpClients.getDefaultClient();
    }

    public Call execute(Request request) {
        return client.newCall(request);
    }

    public Call newCall(Request request) {
        return execute(request);
    }
}
