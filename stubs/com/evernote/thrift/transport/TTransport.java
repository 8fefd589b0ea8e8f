// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.transport;

/**
 * Carries the bytes of messages. A request/reply transport (one that keeps what is written until
 * the reply is fetched) sends on open(), so flush() opens unless a transport flushes otherwise.
 */
public abstract class TTransport {
    public boolean isOpen() {
        return true;
    }

    public void open() throws TTransportException {
    }

    public abstract void close();

    /** Reads up to len bytes; returns how many came, or fewer than 1 at the end. */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    /** Reads exactly len bytes, or fails with END_OF_FILE when the source ends first. */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Cannot read. Remote side has closed. Tried to read " + len + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public void write(byte[] buf) throws TTransportException {
        write(buf, 0, buf.length);
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    public void flush() throws TTransportException {
        open();
    }
}
