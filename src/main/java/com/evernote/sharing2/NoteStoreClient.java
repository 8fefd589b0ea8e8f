package com.evernote.sharing2;

import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TProtocol;

/**
 * Client for the note store service. Each call writes one request message to the output protocol
 * and reads its reply from the input protocol; the request and result holders of this package
 * take the client they belong to.
 */
public class NoteStoreClient implements TServiceClient {
    protected TProtocol inputProtocol;
    protected TProtocol outputProtocol;
    /**
     * Incremented before each request is sent and compared with the id of the reply.
     */
    protected int seqId;

    public NoteStoreClient(TProtocol iprot, TProtocol oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }
}
