package com.evernote.render;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransport;

/**
 * Protocol writer whose closeSource also closes the transport it wraps.
 */
final class ReadStreamWrapper extends TBinaryProtocol {
    ReadStreamWrapper(TTransport stream) {
        super(stream, false, true);
    }

    // Closes the underlying transport.
    @Override
    public void closeSource() {
        getTransport().close();
    }
}
