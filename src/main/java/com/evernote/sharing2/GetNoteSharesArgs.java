/*
 * Serializes the arguments of a getNoteShares call. The constructor captures the token and note
 * GUID, and write emits each non-null one as a string field (ids 1 and 2), followed by a stop
 * byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetNoteSharesArgs {
    private static final TStruct structDesc = new TStruct("getNoteShares_args");
    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField noteGuidDesc = new TField("noteGuid", TType.STRING, (short) 2);
    private String authenticationToken;
    private String noteGuid;

    public GetNoteSharesArgs(String authenticationToken, String noteGuid) {
        this.authenticationToken = authenticationToken;
        this.noteGuid = noteGuid;
    }

    /**
     * Fields go out in id order. A null value is left out entirely rather than written as empty.
     * The closing stop byte is written even when both are null, which gives an empty argument
     * struct.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenDesc);
            oprot.writeString(this.authenticationToken);
        }
        if (this.noteGuid != null) {
            oprot.writeFieldBegin(noteGuidDesc);
            oprot.writeString(this.noteGuid);
        }
        // field stop marker
        oprot.writeByte(TType.STOP);
    }
}
