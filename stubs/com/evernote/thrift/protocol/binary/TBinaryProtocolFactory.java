// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol.binary;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.transport.TTransport;

/** Makes a binary protocol over a transport. */
public class TBinaryProtocolFactory {
    public TProtocol getProtocol(TTransport trans) {
        return new TBinaryProtocol(trans);
    }
}
