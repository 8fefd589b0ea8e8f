// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift;

/** Base of every error raised while encoding, decoding or exchanging a service message. */
public class TException extends Exception {
    private static final long serialVersionUID = 1L;

    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
