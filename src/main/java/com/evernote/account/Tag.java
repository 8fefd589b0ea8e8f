/*
 * Holds one tag record and moves it to and from a Thrift protocol stream. read fills fields by
 * field id as they arrive, and write emits only the fields that are set, each framed by
 * writeFieldBegin and writeFieldEnd, then a stop marker. The three string fields count as set when
 * non-null. The int sequence number has its own flag in a one-element boolean array, and its
 * setters, read, write and equals all consult that flag.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A tag as the service sends it.
 */
public class Tag implements Serializable {
    /**
     * Each descriptor pairs a field name with its Thrift wire type and id. write sends these, and
     * read's switch must use the same ids and types (11 string, 8 i32) or the incoming fields are
     * skipped.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Tag");
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 2);
    private static final TField PARENTGUID_FIELD_DESC = new TField("parentGuid", (byte) 11, (short) 3);
    private static final TField UPDATESEQUENCENUM_FIELD_DESC = new TField("updateSequenceNum", (byte) 8, (short) 4);

    /**
     * Slot 0 records whether updateSequenceNum holds a real value, since an int has no null. It
     * starts false, so a new tag writes no sequence number.
     */
    private boolean[] __isset_vector = new boolean[1];
    private String guid;
    private String name;
    private String parentGuid;
    private int updateSequenceNum;

    public Tag() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Passing true does nothing, because a string counts as set only once it holds a non-null
     * value. Passing false clears it to null so that write omits it.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public String getParentGuid() {
        return this.parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public boolean isSetParentGuid() {
        return this.parentGuid != null;
    }

    public void setParentGuidIsSet(boolean value) {
        if (!value) {
            this.parentGuid = null;
        }
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Storing the value also marks it set, so even 0 is written. Without the flag a stored 0 could
     * not be told apart from an unset number.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        __isset_vector[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the old number in the field, and getUpdateSequenceNum still returns
     * it, but write skips it and equals ignores it.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields already in this object are not reset first, so any field missing from the stream
        // keeps its earlier value.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write also ends with, so the loop runs to the
            // struct's end however many fields arrive.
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
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.parentGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 8) {
                        this.updateSequenceNum = iprot.readI32();
                        // The field is assigned directly rather than through the setter, so the
                        // flag must be marked here or write would drop the number just read.
                        setUpdateSequenceNumIsSet(true);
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
        // Fields go out in id order 1 to 4, each only when set. A tag holding just a name yields
        // one field plus the stop marker.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetParentGuid()) {
            oprot.writeFieldBegin(PARENTGUID_FIELD_DESC);
            oprot.writeString(this.parentGuid);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD_DESC);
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
        if (!(other instanceof Tag)) {
            return false;
        }
        Tag that = (Tag) other;
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!java.util.Objects.equals(this.parentGuid, that.parentGuid)) {
            return false;
        }
        // Two tags whose sequence numbers are both unset match even if the stored ints differ, and
        // a set number never matches an unset one.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The sequence number is left out, but every hashed field is also compared by equals, so
        // equal tags still hash alike.
        return java.util.Objects.hash(this.guid, this.name, this.parentGuid);
    }

}
