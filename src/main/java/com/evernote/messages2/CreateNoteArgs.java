/*
 * Serializes a token, a resource creation request and a note as fields 1 to 3 of a Thrift binary
 * struct. The constructor captures the three values. write then emits each non-null one under its
 * field header, in id order, and ends the struct with a zero stop byte.
 */
package com.evernote.messages2;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class CreateNoteArgs {
    private String authenticationToken;
    private Note note;
    private ResourcesCreateRequest resourcesCreateRequest;

    private static final TStruct structDesc = new TStruct("createNote_args");

    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);

    private static final TField noteField = new TField("note", (byte) 12, (short) 2);

    private static final TField resourcesCreateRequestField = new TField("resourcesCreateRequest", (byte) 12, (short) 3);

    public CreateNoteArgs(String authenticationToken, Note note, ResourcesCreateRequest resourcesCreateRequest) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.resourcesCreateRequest = resourcesCreateRequest;
    }

    /**
     * Requires a non-null TBinaryProtocol, because the stop byte goes through a cast. A null
     * argument is left out of the stream rather than written empty.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(authenticationTokenField);
                oprot.writeString(this.authenticationToken);
            }
            if (this.note != null) {
                oprot.writeFieldBegin(noteField);
                this.note.write(oprot);
            }
            if (this.resourcesCreateRequest != null) {
                oprot.writeFieldBegin(resourcesCreateRequestField);
                this.resourcesCreateRequest.write(oprot);
            }
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        // Reached only for a null protocol; throwing null raises a NullPointerException.
        throw null;
    }
}
