/*
 * Holds a required guid string and two optional boolean flags, and reads and writes them as Thrift
 * fields 1, 2 and 3. read walks the incoming fields by id and wire type, skips any it does not
 * expect, and stops at a type-0 STOP field, then calls validate. write also calls validate first,
 * then emits guid and only those flags marked set, and ends with a single zero byte. guid counts
 * as present when it is non-null, while each boolean has its own slot in __isset_vector. The
 * setters, the copy constructor, equals and write all rely on those presence markers.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class PathSampler implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("EnhancedNoteContentSpec");
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField INCLUDE_CONTENT_FIELD_DESC = new TField("includeContent", (byte) 2, (short) 2);
    private static final TField INCLUDE_RTE_CONTENT_FIELD_DESC = new TField("includeRteContent", (byte) 2, (short) 3);
    /**
     * Slot 0 tracks includeContent and slot 1 tracks includeRteContent, because a primitive false
     * cannot be told apart from "never assigned" without them.
     */
    private boolean[] __isset_vector = new boolean[2];
    private String guid;
    private boolean includeContent;
    private boolean includeRteContent;

    public PathSampler() {
    }

    public PathSampler(String guid) {
        this();
        this.guid = guid;
    }

    /**
     * The set flags are copied first, so every isSet* call on the copy answers as it does on the
     * source; the guid reference is shared rather than duplicated.
     */
    public PathSampler(PathSampler other) {
        boolean[] zArr = other.__isset_vector;
        System.arraycopy(zArr, 0, this.__isset_vector, 0, zArr.length);
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
        this.includeContent = other.includeContent;
        this.includeRteContent = other.includeRteContent;
    }

    /**
     * Each field must be unset on both objects, or set on both with equal values; for example,
     * includeContent set to false on one side and unset on the other gives false even though both
     * getters return false.
     */
    public boolean equals(Object that) {
        if (!(that instanceof PathSampler)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PathSampler pathSampler = (PathSampler) that;
        boolean isSetGuid = isSetGuid();
        boolean isSetGuid2 = pathSampler.isSetGuid();
        // guid.equals is reached only when both guids are set, so neither side is null at that
        // point.
        if ((isSetGuid || isSetGuid2) && (!isSetGuid || !isSetGuid2 || !this.guid.equals(pathSampler.guid))) {
            return false;
        }
        boolean isSetIncludeContent = isSetIncludeContent();
        boolean isSetIncludeContent2 = pathSampler.isSetIncludeContent();
        if ((isSetIncludeContent || isSetIncludeContent2) && (!isSetIncludeContent || !isSetIncludeContent2 || this.includeContent != pathSampler.includeContent)) {
            return false;
        }
        boolean isSetIncludeRteContent = isSetIncludeRteContent();
        boolean isSetIncludeRteContent2 = pathSampler.isSetIncludeRteContent();
        // The last field's comparison is the result itself; returning true below means all three
        // fields matched.
        if (isSetIncludeRteContent || isSetIncludeRteContent2) {
            return isSetIncludeRteContent && isSetIncludeRteContent2 && this.includeRteContent == pathSampler.includeRteContent;
        }
        return true;
    }

    public String getGuid() {
        return this.guid;
    }

    public boolean isIncludeContent() {
        return this.includeContent;
    }

    public boolean isIncludeRteContent() {
        return this.includeRteContent;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public boolean isSetIncludeContent() {
        return this.__isset_vector[0];
    }

    public boolean isSetIncludeRteContent() {
        return this.__isset_vector[1];
    }

    /**
     * Thrift wire types: 0 ends the struct, 11 is a string and 2 is a bool; a known id arriving
     * with the wrong type is skipped, so for example field 2 sent as type 11 leaves includeContent
     * unset.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField readFieldBegin = iprot.readFieldBegin();
            byte b = readFieldBegin.type;
            if (b != 0) {
                short s = readFieldBegin.id;
                if (s != 1) {
                    if (s != 2) {
                        if (s != 3) {
                            // skip consumes the unknown field's whole value, so the next
                            // readFieldBegin lands on a field header.
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        } else if (b == 2) {
                            this.includeRteContent = iprot.readBool();
                            setIncludeRteContentIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        }
                    } else if (b == 2) {
                        this.includeContent = iprot.readBool();
                        setIncludeContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    }
                } else if (b == 11) {
                    this.guid = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else {
                // validate runs only after STOP, so a stream without field 1 is fully consumed
                // before TProtocolException is thrown.
                validate();
                return;
            }
        }
    }

    public void setGuid(String guid2) {
        this.guid = guid2;
    }

    /**
     * Passing true has no effect; guid becomes present only through a non-null setGuid.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    /**
     * Marking the flag set here is what makes write emit the field and equals compare it.
     */
    public void setIncludeContent(boolean includeContent2) {
        this.includeContent = includeContent2;
        setIncludeContentIsSet(true);
    }

    public void setIncludeContentIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setIncludeRteContent(boolean includeRteContent2) {
        this.includeRteContent = includeRteContent2;
        setIncludeRteContentIsSet(true);
    }

    public void setIncludeRteContentIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * guid is the only field checked; both flags may stay unset.
     */
    public void validate() throws TException {
        if (!isSetGuid()) {
            throw new TProtocolException("Required field 'guid' is unset! Struct:" + toString());
        }
    }

    public void write(TProtocol oprot) throws TException {
        // Checking first means a missing guid throws before any bytes reach oprot.
        validate();
        if (this.guid != null) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        // Booleans go out as one byte, 1 or 0, written through a TBinaryProtocol cast. An oprot of
        // any other type fails with ClassCastException.
        if (isSetIncludeContent()) {
            oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.includeContent ? (byte) 1 : 0);
        }
        if (isSetIncludeRteContent()) {
            oprot.writeFieldBegin(INCLUDE_RTE_CONTENT_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.includeRteContent ? (byte) 1 : 0);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Every instance hashes to 0, so objects that equals treats as equal always share a hash.
     */
    public int hashCode() {
        return 0;
    }
}
