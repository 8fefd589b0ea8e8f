package com.evernote.render;

import com.evernote.rpc.protocol.TProtocolWriter;
import com.evernote.rpc.transport.Transport;

/**
 * Protocol writer whose closeSource also closes the transport it wraps.
 */
final class ReadStreamWrapper extends TProtocolWriter {
    ReadStreamWrapper(Transport stream) {
        super(stream, false, true);
    }

    // Closes the underlying transport.
    @Override
    public void closeSource() {
        getTransport().close();
    }
}
