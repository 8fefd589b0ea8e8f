/*
 * Holds one Thrift service client and, on release, closes the HTTP transport behind its output
 * protocol.
 */
package com.evernote.client;

import com.evernote.render.ThriftHttpTransport;
import com.evernote.thrift.TServiceClient;

/**
 * Basic wrapper for clients that closes the client's transport on release.
 */
public class ClientHolder<T extends TServiceClient> {

    private final T client;

    ClientHolder(T client) {
        this.client = client;
    }

    public void release() {
        // A null client makes release a no-op.
        if (client == null) {
            return;
        }
        // Throws ClassCastException if the transport is not a ThriftHttpTransport.
        ThriftHttpTransport transport = (ThriftHttpTransport) client.getOutputProtocol().getTransport();
        transport.close();
    }

    public T getClient() {
        return client;
    }
}
