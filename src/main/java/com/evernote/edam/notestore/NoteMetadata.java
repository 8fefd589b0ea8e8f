/*
 * Holds a note's guid and update sequence number as a two-field Thrift struct and moves it to and
 * from a TProtocol. The guid is present when it is non-null. The number is present when its flag
 * in slot 0 has been set through setUpdateSequenceNum or read. write sends only present fields,
 * and equals and hashCode both use both fields.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Objects;

/** One note of a search result, by its guid and update count. */
public class NoteMetadata implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteMetadata");
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", (byte) 8, (short) 2);

    private boolean[] __isset_vector = new boolean[1];
    private String guid;
    private int updateSequenceNum;

    public NoteMetadata() {
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Passing null makes the guid absent, so write will not send it.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        // Marks the number present, so a 0 set here is still written and counts in equals.
        setIsSet(0, true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        setIsSet(0, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Reads until the stop field of type 0. Ids other than 1 and 2, or fields with the wrong type
     * code, are skipped and leave the object unchanged.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.updateSequenceNum = iprot.readI32();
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
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NoteMetadata)) {
            return false;
        }
        NoteMetadata that = (NoteMetadata) other;
        if (!Objects.equals(this.guid, that.guid)) {
            return false;
        }
        // An absent number equals only another absent number, whatever value each object stores.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // An absent number hashes as 0, just like a number set to 0. This only makes such objects
        // share a hash, and it keeps the hash consistent with equals.
        return Objects.hash(this.guid, isSetUpdateSequenceNum() ? this.updateSequenceNum : 0);
    }
}
