/*
 * Holds up to three optional inputs for a related-content lookup and converts them to and from the
 * Thrift wire format. Each field counts as set exactly when it is non-null, and the IsSet methods
 * test or clear that state. write sends only set fields, in field-id order, and read fills the
 * fields whose ids it recognises, handing the nested filter to NoteFilter's own read and write.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * What related notes are looked for: those of a note, of a plain text, or of a search filter.
 */
public class RelatedQuery implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedQuery");
    /**
     * Each descriptor carries the wire id that the read switch matches on and the Thrift type
     * code, 11 for a string and 12 for a nested struct, which read also checks before accepting a
     * value.
     */
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", (byte) 11, (short) 1);
    private static final TField PLAIN_TEXT_FIELD_DESC = new TField("plainText", (byte) 11, (short) 2);
    private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 12, (short) 3);

    private String noteGuid;
    private String plainText;
    private NoteFilter filter;

    public RelatedQuery() {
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
     * Passing true has no effect here or in the other two IsSet methods; a field becomes set only
     * when its setter is given a non-null value.
     */
    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public String getPlainText() {
        return this.plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public boolean isSetPlainText() {
        return this.plainText != null;
    }

    public void setPlainTextIsSet(boolean value) {
        if (!value) {
            this.plainText = null;
        }
    }

    public NoteFilter getFilter() {
        return this.filter;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
    }

    public boolean isSetFilter() {
        return this.filter != null;
    }

    public void setFilterIsSet(boolean value) {
        if (!value) {
            this.filter = null;
        }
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
                    // A known id with an unexpected type is skipped rather than read, and the
                    // field keeps its previous value.
                    if (field.type == 11) {
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.plainText = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        // A new NoteFilter is created for each filter field read, so any filter
                        // this object held is replaced, not merged.
                        this.filter = new NoteFilter();
                        this.filter.read(iprot);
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
        // Null fields are left out of the output entirely, so a reader sees them as absent rather
        // than empty.
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetPlainText()) {
            oprot.writeFieldBegin(PLAIN_TEXT_FIELD_DESC);
            oprot.writeString(this.plainText);
            oprot.writeFieldEnd();
        }
        if (isSetFilter()) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            this.filter.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
