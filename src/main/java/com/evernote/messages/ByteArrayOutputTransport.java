package com.evernote.messages;

import java.io.ByteArrayOutputStream;

import com.evernote.serial.transport.Transport;
import com.evernote.serial.transport.TransportException;

/**
 * Write-only transport collecting bytes in memory; reading always throws and close does nothing.
 */
public class ByteArrayOutputTransport extends Transport {

    ByteArrayOutputStream buffer;

    public ByteArrayOutputTransport(){
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void close() {
        //NOOP
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TransportException {
        throw new TransportException("Not implemented");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TransportException {
        buffer.write(buf, off, len);
    }
}
