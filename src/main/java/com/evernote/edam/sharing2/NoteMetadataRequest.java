/*
 * Holds one optional string, the note GUID, and moves it to and from a Thrift protocol stream.
 * write emits the field only when it is non-null, then a stop marker. read consumes fields until
 * that marker, so a value written by write reads back unchanged. Whether the field is set is just
 * whether it is null; no separate flag is kept.
 */
package com.evernote.edam.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** Asks for the metadata of one note. */
public class NoteMetadataRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteMetadataRequest");
    /**
     * Field id 1 with Thrift type 11, a string; the case label and type check in read must match
     * these two numbers, or a written GUID would be skipped when read back.
     */
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", (byte) 11, (short) 1);

    private String noteGuid;

    public NoteMetadataRequest() {
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    /**
     * Only false has an effect, clearing the GUID; true leaves the field unchanged, so a null GUID
     * stays unset.
     */
    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends each struct with.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
