/*
 * Holds two optional lists of structs, notes under field 1 and related content under field 2, and
 * moves them to and from a Thrift protocol. A null list means the field is absent: the isSet
 * methods test for null, setXIsSet(false) clears the list, and write leaves out any null list but
 * still writes an empty one. read fills the lists from the stream, decoding each element with its
 * own struct's read. write sends the lists in field-id order, followed by the stop marker.
 */
package com.evernote.sharing2;

import com.evernote.account.Note;
import com.evernote.account.RelatedContent;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a related search found: notes and related content. */
public class RelatedResult implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResult");
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 1);
    private static final TField RELATED_CONTENT_FIELD_DESC = new TField("relatedContent", TType.LIST, (short) 2);

    /**
     * Null means field 1 was neither set nor read; getNotes returns this reference itself, so
     * changes made through it show in the next write.
     */
    private List<Note> notes;
    private List<RelatedContent> relatedContent;

    public RelatedResult() {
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

    /**
     * Passing true does nothing, since being set is defined by a non-null list; only false has an
     * effect.
     */
    public void setNotesIsSet(boolean value) {
        if (!value) {
            this.notes = null;
        }
    }

    public List<RelatedContent> getRelatedContent() {
        return this.relatedContent;
    }

    public void setRelatedContent(List<RelatedContent> relatedContent) {
        this.relatedContent = relatedContent;
    }

    public boolean isSetRelatedContent() {
        return this.relatedContent != null;
    }

    public void setRelatedContentIsSet(boolean value) {
        if (!value) {
            this.relatedContent = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        TList list_0 = iprot.readListBegin();
                        // Each field 1 in the stream replaces the list with a new one sized from
                        // the list header, so a repeated field keeps only its last occurrence.
                        this.notes = new ArrayList<Note>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            Note e_0;
                            e_0 = new Note();
                            e_0.read(iprot);
                            this.notes.add(e_0);
                        }
                        iprot.readListEnd();
                    } else {
                        // A field 1 of a type other than a list is skipped whole and leaves notes
                        // as it was.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList list_0 = iprot.readListBegin();
                        this.relatedContent = new ArrayList<RelatedContent>(list_0.size);
                        for (int i_0 = 0; i_0 < list_0.size; ++i_0) {
                            RelatedContent e_0;
                            e_0 = new RelatedContent();
                            e_0.read(iprot);
                            this.relatedContent.add(e_0);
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
        if (isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            // The header declares STRUCT elements and the list's current size, so an empty list
            // still writes a header with size 0.
            oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            for (Note e_0 : this.notes) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetRelatedContent()) {
            oprot.writeFieldBegin(RELATED_CONTENT_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.relatedContent.size()));
            for (RelatedContent e_0 : this.relatedContent) {
                e_0.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The stop marker closes the field sequence; without it a reader would keep reading field
        // headers past the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
