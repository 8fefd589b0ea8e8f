package com.evernote.messages;

import java.io.ByteArrayInputStream;

import com.evernote.serial.transport.Transport;
import com.evernote.serial.transport.TransportException;

/**
 * Read-only transport over a fixed byte array; writing always throws and close does nothing.
 */
public class ByteArrayInputTransport extends Transport {

    ByteArrayInputStream buffer;

    public ByteArrayInputTransport(byte[] bytes){
        buffer = new ByteArrayInputStream(bytes);
    }

    @Override
    public void close() {
        //NOOP
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TransportException {
        // Returns what the stream returns, which is -1 once all bytes are consumed.
        if(buffer!=null)
            return buffer.read(buf, off, len);
        return 0;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TransportException {
        throw new TransportException("Not implemented");
    }
}
