/*
 * Adapts a fixed byte array into a read-only Thrift transport, so a protocol can decode from bytes
 * held in memory; writes fail.
 */
package com.evernote.messages;

import java.io.ByteArrayInputStream;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

public class ByteArrayInputTransport extends TTransport {

    ByteArrayInputStream buffer;

    public ByteArrayInputTransport(byte[] bytes){
        buffer = new ByteArrayInputStream(bytes);
    }

    @Override
    public void close() {
        //NOOP
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // buffer is set in the constructor; at the end of the bytes ByteArrayInputStream.read
        // returns -1, not 0.
        if(buffer!=null)
            return buffer.read(buf, off, len);
        return 0;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }
}
