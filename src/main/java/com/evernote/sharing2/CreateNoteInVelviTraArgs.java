/*
 * Holds an authentication token, a Note and a CooperationSpaceInfo and writes them as Thrift
 * fields 1, 2 and 3 of an argument struct. The class only writes: the constructor stores the three
 * references, and write sends each non-null one in id order and ends with a stop byte.
 */
package com.evernote.sharing2;

import com.evernote.account.CooperationSpaceInfo;
import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class CreateNoteInVelviTraArgs {
    private static final TStruct STRUCT_DESC = new TStruct("createNoteInVelviTra_args");
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField cooperationSpaceInfoField = new TField("cooperationSpaceInfo", TType.STRUCT, (short) 3);
    private static final TField noteField = new TField("note", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private CooperationSpaceInfo cooperationSpaceInfo;
    private Note note;

    public CreateNoteInVelviTraArgs(String authenticationToken, Note note, CooperationSpaceInfo cooperationSpaceInfo) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.cooperationSpaceInfo = cooperationSpaceInfo;
    }

    /**
     * A null argument is left out entirely, so the receiver sees it as unset; the Note and
     * CooperationSpaceInfo write their own contents after their field headers, and the final cast
     * requires oprot to be a TBinaryProtocol.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenField);
            oprot.writeString(this.authenticationToken);
        }
        if (this.note != null) {
            oprot.writeFieldBegin(noteField);
            this.note.write(oprot);
        }
        if (this.cooperationSpaceInfo != null) {
            oprot.writeFieldBegin(cooperationSpaceInfoField);
            this.cooperationSpaceInfo.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }
}
