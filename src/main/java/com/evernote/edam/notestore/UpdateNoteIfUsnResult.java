/*
 * Pairs a Note with an updated flag and converts both to and from the Thrift wire format. The Note
 * is unset when null, while the boolean, which cannot be null, keeps its set state in a one-slot
 * flag array that setUpdated and read raise. write sends the note through Note's own write and the
 * flag as a bool, each only when set, and read hands a nested struct body to a fresh Note.
 */
package com.evernote.edam.notestore;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * The answer to a conditional note update: whether the note was updated, and the note as the
 * service holds it.
 */
public class UpdateNoteIfUsnResult implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UpdateNoteIfUsnResult");
    private static final TField NOTE_FIELD_DESC = new TField("note", (byte) 12, (short) 1);
    private static final TField UPDATED_FIELD_DESC = new TField("updated", (byte) 2, (short) 2);

    /**
     * Slot 0 is the set state of the updated flag; the note needs no slot because null already
     * marks it unset.
     */
    private boolean[] __isset_vector = new boolean[1];
    private Note note;
    private boolean updated;

    public UpdateNoteIfUsnResult() {
    }

    public Note getNote() {
        return this.note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean isSetNote() {
        return this.note != null;
    }

    public void setNoteIsSet(boolean value) {
        if (!value) {
            this.note = null;
        }
    }

    /**
     * Returns false both for an explicit false and for a flag that was never set; isSetUpdated
     * tells the two apart.
     */
    public boolean isUpdated() {
        return this.updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
        setIsSet(0, true);
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing keeps the stored boolean but stops write from sending it.
     */
    public void setUpdatedIsSet(boolean value) {
        setIsSet(0, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        // A new Note replaces any note already held; a field 1 with a type other
                        // than 12 is skipped and the old note stays.
                        this.note = new Note();
                        this.note.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.updated = iprot.readBool();
                        setIsSet(0, true);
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
        if (isSetNote()) {
            oprot.writeFieldBegin(NOTE_FIELD_DESC);
            this.note.write(oprot);
            oprot.writeFieldEnd();
        }
        // setUpdated(false) still marks the flag set, so field 2 is written as false; an object
        // never given the flag leaves field 2 out.
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeBool(this.updated);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
