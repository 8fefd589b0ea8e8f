// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/** A client of a service: it writes its calls to an output protocol. */
public interface TServiceClient {
    TProtocol getOutputProtocol();
}
