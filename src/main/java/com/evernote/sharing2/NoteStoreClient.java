package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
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

    /**
     * Deletes a notebook for good; returns the update sequence number of the change.
     */
    public int expungeNotebook(String authenticationToken, String guid)
            throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        sendCall("expungeNotebook");
        new ExpungeNotebookArgs(authenticationToken, guid).write(this.outputProtocol);
        return receiveCount("expungeNotebook");
    }

    /**
     * Deletes a tag for good; returns the update sequence number of the change.
     */
    public int expungeTag(String authenticationToken, String guid)
            throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        sendCall("expungeTag");
        new ExpungeTagArgs(authenticationToken, guid).write(this.outputProtocol);
        return receiveCount("expungeTag");
    }

    private void sendCall(String name) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage(name, (byte) 1, ++this.seqId));
    }

    /**
     * Flushes the request, then reads a reply whose value is an i32: an application exception
     * (type 3) or a declared exception is thrown, a reply of another sequence id is refused.
     */
    private int receiveCount(String name)
            throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        this.outputProtocol.getTransport().flush();
        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != this.seqId) {
            throw new TApplicationException(4, name + " failed: out of sequence response");
        }
        ShareCountResult result = new ShareCountResult(this);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.isSetCount()) {
            return result.count;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.otherException != null) {
            throw result.otherException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        throw new TApplicationException(5, name + " failed: unknown result");
    }
}
