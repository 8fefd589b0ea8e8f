/*
 * Serializes a token, a note and a resource update request into a Thrift binary stream, as string
 * field 1, struct field 2 and struct field 3, followed by a zero stop byte.
 */
package com.evernote.messages2;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class UpdateNoteIfUsnMatchesArgs {
    private String authenticationToken;
    private Note note;
    private ResourcesUpdateRequest resourcesUpdateRequest;

    private static final TStruct structDesc = new TStruct("updateNoteIfUsnMatches_args");

    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);

    private static final TField noteField = new TField("note", (byte) 12, (short) 2);

    private static final TField resourcesUpdateRequestField = new TField("resourcesUpdateRequest", (byte) 12, (short) 3);

    public UpdateNoteIfUsnMatchesArgs(String authenticationToken, Note note, ResourcesUpdateRequest resourcesUpdateRequest) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.resourcesUpdateRequest = resourcesUpdateRequest;
    }

    /**
     * Needs a non-null TBinaryProtocol for the closing cast. Each null argument is dropped from
     * the stream, so a call with a null request writes only fields 1 and 2. The nested objects
     * write their own contents after their headers.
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
            if (this.resourcesUpdateRequest != null) {
                oprot.writeFieldBegin(resourcesUpdateRequestField);
                this.resourcesUpdateRequest.write(oprot);
            }
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        throw null;
    }
}
