package com.evernote.util.condition;

import l.b0;
import l.e_2;
import l.y;

import com.evernote.logging.tagged.TaggedLogger;

public class HttpService {

    protected final y client;

    static {
        TaggedLogger.forClass(HttpService.class);
    }

    public HttpService() {
        // Shares the cached default client, so every HttpService uses the same connection settings
        // as other default callers.
        client = HttpClients.getDefaultClient();
    }

    public e_2 execute(b0 request) {
        return client.a(request);
    }
}
