/*
 * Binary protocol whose closeSource closes the transport it wraps. Passing false, true to the base
 * sets its read and write strictness flags.
 */
package com.evernote.render;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransport;

final class ClosingBinaryProtocol extends TBinaryProtocol {
    ClosingBinaryProtocol(TTransport stream) {
        super(stream, false, true);
    }

    // Closes the underlying transport.
    @Override
    public void closeSource() {
        getTransport().close();
    }
}
