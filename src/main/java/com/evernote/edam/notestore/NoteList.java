/*
 * Carries the total count of matching notes and a list of Note structs, and moves them to and from
 * a TProtocol. totalNotes tracks its presence in a one-slot flag array, while notes counts as
 * present when it is non-null. read rebuilds the list from the wire by having each Note read
 * itself. write sends the list as type 15 with elements of struct type 12, calling each Note's
 * write in order.
 */
package com.evernote.edam.notestore;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of notes found by a search. */
public class NoteList implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteList");
    private static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", (byte) 8, (short) 1);
    private static final TField NOTES_FIELD_DESC = new TField("notes", (byte) 15, (short) 2);

    /**
     * Slot 0 marks totalNotes present, so a count of 0 set on purpose is still written.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int totalNotes;
    private List<Note> notes;

    public NoteList() {
    }

    public int getTotalNotes() {
        return this.totalNotes;
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
        setIsSet(0, true);
    }

    public boolean isSetTotalNotes() {
        return this.__isset_vector[0];
    }

    public void setTotalNotesIsSet(boolean value) {
        setIsSet(0, value);
    }

    public List<Note> getNotes() {
        return this.notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public void setNotesIsSet(boolean value) {
        if (!value) {
            this.notes = null;
        }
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
                    if (field.type == 8) {
                        this.totalNotes = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // A field of list type 15 replaces any earlier notes with a new ArrayList
                    // sized from the header. It then reads that many Note structs one after
                    // another.
                    if (field.type == 15) {
                        TList list_0 = iprot.readListBegin();
                        this.notes = new ArrayList<Note>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            Note e_0;
                            e_0 = new Note();
                            e_0.read(iprot);
                            this.notes.add(e_0);
                        }
                        iprot.readListEnd();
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
        if (isSetTotalNotes()) {
            oprot.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
            oprot.writeI32(this.totalNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            // The header count is taken from size() before the loop, and read trusts that count,
            // so every element must be written. A null element throws NullPointerException at its
            // write call.
            oprot.writeListBegin(new TList((byte) 12, this.notes.size()));
            for (Note e_0 : this.notes) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
