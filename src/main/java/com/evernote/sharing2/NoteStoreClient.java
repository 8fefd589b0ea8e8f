package com.evernote.sharing2;

import com.evernote.account.Contact;
import com.evernote.account.ItemMeta;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import java.util.List;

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

    /**
     * The notebook that holds the user's own notes in a business.
     */
    public ItemMeta getUserNotebook(String authenticationToken)
            throws AppFeedbackInfo, ContentDecodeException, TException {
        sendCall("getUserNotebook");
        new GetUserNotebookArgs(authenticationToken).write(this.outputProtocol);
        receiveReply("getUserNotebook");
        SearchSortReader result = new SearchSortReader(this);
        result.read35(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.meta != null) {
            return result.meta;
        }
        if (result.query != null) {
            throw result.query;
        }
        if (result.sort != null) {
            throw result.sort;
        }
        throw new TApplicationException(5, "getUserNotebook failed: unknown result");
    }

    /**
     * The contacts that match the query.
     */
    public List<Contact> findContacts(String authenticationToken, ContactsQuery query)
            throws AppFeedbackInfo, ContentDecodeException, TException {
        sendCall("findContacts");
        new FindContactsArgs(authenticationToken, query).write(this.outputProtocol);
        receiveReply("findContacts");
        ListResultEnvelope result = new ListResultEnvelope(this);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "findContacts failed: unknown result");
    }

    /**
     * The recognition data (the words found in an image) of a resource.
     */
    public byte[] getResourceRecognition(String authenticationToken, String guid)
            throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        sendCall("getResourceRecognition");
        new GetResourceRecognitionArgs(authenticationToken, guid).write(this.outputProtocol);
        receiveReply("getResourceRecognition");
        BinaryPayloadSpec result = new BinaryPayloadSpec(this);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.payload != null) {
            return result.payload;
        }
        if (result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
        }
        if (result.contentDecodeException != null) {
            throw result.contentDecodeException;
        }
        if (result.edamNotFoundException != null) {
            throw result.edamNotFoundException;
        }
        throw new TApplicationException(5, "getResourceRecognition failed: unknown result");
    }

    /**
     * The user's stored preferences of the given names.
     */
    public Preferences getPreferences(String authenticationToken, List<String> preferenceNames)
            throws AppFeedbackInfo, ContentDecodeException, TException {
        sendCall("getPreferences");
        new GetPreferencesArgs(authenticationToken, preferenceNames).write(this.outputProtocol);
        receiveReply("getPreferences");
        ObjectResultEnvelope result = new ObjectResultEnvelope(this);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(5, "getPreferences failed: unknown result");
    }

    /**
     * Stores one of the user's settings, such as the time zone.
     */
    public void updateUserSetting(String authenticationToken, NotebookPreference setting, String value)
            throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        sendCall("updateUserSetting");
        new UpdateUserSettingArgs(authenticationToken, setting, value).write(this.outputProtocol);
        receiveReply("updateUserSetting");
        TripleSpec result = new TripleSpec(this);
        result.read(this.inputProtocol);
        this.inputProtocol.readMessageEnd();
        if (result.first != null) {
            throw result.first;
        }
        if (result.second != null) {
            throw result.second;
        }
        if (result.third != null) {
            throw result.third;
        }
    }

    private void sendCall(String name) throws TException {
        this.outputProtocol.writeMessageBegin(new TMessage(name, (byte) 1, ++this.seqId));
    }

    /**
     * Flushes the request and reads the reply's header: an application exception (type 3) is
     * thrown, and so is a reply of another sequence id, before its body is read.
     */
    private void receiveReply(String name) throws TException {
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
    }

    /**
     * Reads a reply whose value is an i32; a declared exception is thrown.
     */
    private int receiveCount(String name)
            throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
        receiveReply(name);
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
