/*
 * Write-only Thrift transport that gathers everything a protocol writes into an in-memory
 * ByteArrayOutputStream; reading fails.
 */
package com.evernote.messages;

import java.io.ByteArrayOutputStream;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

public class ByteArrayOutputTransport extends TTransport {

    /**
     * Package-private so code in this package can take the gathered bytes once writing is done.
     */
    ByteArrayOutputStream buffer;

    public ByteArrayOutputTransport(){
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void close() {
        //NOOP
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        buffer.write(buf, off, len);
    }
}
