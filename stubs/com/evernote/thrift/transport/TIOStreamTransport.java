// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A transport over an input stream, an output stream, or both. */
public class TIOStreamTransport extends TTransport {
    protected InputStream inputStream_;
    protected OutputStream outputStream_;

    public TIOStreamTransport(InputStream is) {
        inputStream_ = is;
    }

    public TIOStreamTransport(OutputStream os) {
        outputStream_ = os;
    }

    public TIOStreamTransport(InputStream is, OutputStream os) {
        inputStream_ = is;
        outputStream_ = os;
    }

    @Override
    public boolean isOpen() {
        // Unlike the library, which always answers true, this stub answers false once both streams
        // are null.
        return inputStream_ != null || outputStream_ != null;
    }

    @Override
    public void close() {
        // Here an input-close failure skips closing the output; the library closes each in its own
        // try.
        try {
            if (inputStream_ != null) {
                inputStream_.close();
            }
            if (outputStream_ != null) {
                outputStream_.close();
            }
        } catch (IOException ignored) {
            // nothing is left to do with a stream that fails to close
        }
        inputStream_ = null;
        outputStream_ = null;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (inputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot read from null inputStream");
        }
        try {
            return inputStream_.read(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot write to null outputStream");
        }
        try {
            outputStream_.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot flush null outputStream");
        }
        try {
            outputStream_.flush();
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }
}
