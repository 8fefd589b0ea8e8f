// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

/** A transport that could not open, read or write; END_OF_FILE when the bytes ran out. */
public class TTransportException extends TException {
    private static final long serialVersionUID = 1L;

    public static final int UNKNOWN = 0;
    public static final int NOT_OPEN = 1;
    public static final int ALREADY_OPEN = 2;
    public static final int TIMED_OUT = 3;
    public static final int END_OF_FILE = 4;

    protected int type = UNKNOWN;

    public TTransportException() {
    }

    public TTransportException(int type, String message) {
        super(message);
        this.type = type;
    }

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }

    public TTransportException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public TTransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getType() {
        return type;
    }
}
