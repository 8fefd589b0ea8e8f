package com.evernote.message;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;

/**
 * Client for the message store service: each call writes one request message (type 1) and reads
 * back its reply, so calls on one instance must not overlap. A reply of type 3 carries an
 * application exception.
 */
public class MessageStoreClient implements TServiceClient {
    protected TProtocol inputProtocol;
    protected TProtocol outputProtocol;
    /** Incremented before each request; a reply must carry the id of the request just sent. */
    protected int seqId;

    public MessageStoreClient(TProtocol iprot, TProtocol oprot) {
        this.inputProtocol = iprot;
        this.outputProtocol = oprot;
    }

    @Override
    public TProtocol getOutputProtocol() {
        return this.outputProtocol;
    }

    /**
     * Adds and removes the participants of a message thread as the spec says, and returns the
     * contacts the service assigned to the new participants.
     */
    public UpdateParticipantsResult updateParticipants(String authenticationToken, UpdateParticipantsSpec spec) throws AppFeedbackInfo, ContentDecodeException, TException {
        this.outputProtocol.writeMessageBegin(new TMessage("updateParticipants", TMessage.CALL, ++this.seqId));
        new UpdateParticipantsArgs(authenticationToken, spec).write(this.outputProtocol);
        this.outputProtocol.writeMessageEnd();
        this.outputProtocol.getTransport().flush();

        TMessage msg = this.inputProtocol.readMessageBegin();
        if (msg.type == TMessage.EXCEPTION) {
            TApplicationException x = TApplicationException.read(this.inputProtocol);
            this.inputProtocol.readMessageEnd();
            throw x;
        }
        if (msg.seqid != this.seqId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateParticipants failed: out of sequence response");
        }
        UpdateParticipantsReply result = new UpdateParticipantsReply(this);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.updateResult != null) {
            return result.updateResult;
        }
        if (result.successResponse != null) {
            throw result.successResponse;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateParticipants failed: unknown result");
    }
}
