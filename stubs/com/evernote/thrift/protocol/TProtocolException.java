// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/** A message that breaks the protocol: a bad length, a wrong version, a missing required field. */
public class TProtocolException extends TException {
    private static final long serialVersionUID = 1L;

    public static final int UNKNOWN = 0;
    public static final int INVALID_DATA = 1;
    public static final int NEGATIVE_SIZE = 2;
    public static final int SIZE_LIMIT = 3;
    public static final int BAD_VERSION = 4;
    public static final int NOT_IMPLEMENTED = 5;
    public static final int DEPTH_LIMIT = 6;

    protected int type = UNKNOWN;

    public TProtocolException() {
    }

    public TProtocolException(int type) {
        this.type = type;
    }

    public TProtocolException(int type, String message) {
        super(message);
        this.type = type;
    }

    public TProtocolException(String message) {
        super(message);
    }

    public TProtocolException(Throwable cause) {
        super(cause);
    }

    public int getType() {
        return type;
    }
}
