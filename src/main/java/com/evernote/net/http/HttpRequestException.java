package com.evernote.net.http;

import java.io.IOException;

/**
 * An HTTP request that failed: no response, a non-success code, or no body.
 */
public class HttpRequestException extends IOException {
    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(Throwable cause) {
        super(cause);
    }
}
