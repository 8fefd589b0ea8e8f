/*
 * Carries two optional byte arrays and one optional int, and converts them to and from a Thrift
 * protocol stream. The arrays count as set when non-null. The int has no null, so a one-slot flag
 * array records whether it was set. setSize, read, write and equals all consult that flag rather
 * than the stored number. write emits only set fields, and read turns the flag on for any size it
 * decodes.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A block of data as the service sends it: its MD5 hash, its size and, where sent, its bytes.
 */
public class LogFile implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("LogFile");
    /**
     * Ids 1 to 3 with their wire types: 11 for the two byte arrays, read with readBinary, and 8
     * for the 32-bit size, read with readI32.
     */
    private static final TField BODYHASH_FIELD_DESC = new TField("bodyHash", (byte) 11, (short) 1);
    private static final TField SIZE_FIELD_DESC = new TField("size", (byte) 8, (short) 2);
    private static final TField BODY_FIELD_DESC = new TField("body", (byte) 11, (short) 3);

    /**
     * Slot 0 is the set flag for size. setSize and read turn it on, and only setSizeIsSet(false)
     * turns it off again.
     */
    private boolean[] __isset_vector = new boolean[1];
    private byte[] bodyHash;
    private int size;
    private byte[] body;

    /**
     * Starts with both arrays null and the size flag false, so all three fields are unset.
     */
    public LogFile() {
    }

    public byte[] getBodyHash() {
        return this.bodyHash;
    }

    /**
     * Stores the caller's array as given, so later changes to that array show up in this object,
     * in write output and in equals.
     */
    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    public boolean isSetBodyHash() {
        return this.bodyHash != null;
    }

    public void setBodyHashIsSet(boolean value) {
        if (!value) {
            this.bodyHash = null;
        }
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
        __isset_vector[0] = true;
    }

    public boolean isSetSize() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place but makes write skip it and equals
     * ignore it. For example, size 512 with the flag cleared equals a fresh object whose size was
     * never set.
     */
    public void setSizeIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    public void setBodyIsSet(boolean value) {
        if (!value) {
            this.body = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            // Each pass handles one field, and type 0 ends the struct. Fields absent from the
            // stream keep their current values, so reading into a reused object can leave old
            // arrays in place.
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.bodyHash = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        this.size = iprot.readI32();
                        // Marks size as set even when the decoded value is 0, so a zero size that
                        // arrived on the wire is sent again by the next write.
                        setSizeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.body = iprot.readBinary();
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
        if (isSetBodyHash()) {
            oprot.writeFieldBegin(BODYHASH_FIELD_DESC);
            oprot.writeBinary(this.bodyHash);
            oprot.writeFieldEnd();
        }
        // Guarded by the flag, not the value: a size never set is omitted even though the field
        // holds 0.
        if (isSetSize()) {
            oprot.writeFieldBegin(SIZE_FIELD_DESC);
            oprot.writeI32(this.size);
            oprot.writeFieldEnd();
        }
        if (isSetBody()) {
            oprot.writeFieldBegin(BODY_FIELD_DESC);
            oprot.writeBinary(this.body);
            oprot.writeFieldEnd();
        }
        // The stop marker written here is what ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LogFile)) {
            return false;
        }
        LogFile that = (LogFile) other;
        // Arrays.equals compares contents rather than references and treats two nulls as equal. An
        // empty array and null differ.
        if (!java.util.Arrays.equals(this.bodyHash, that.bodyHash)) {
            return false;
        }
        // Both objects must agree on whether size is set before the numbers matter. An unset size
        // of 0 and a set size of 0 are unequal here.
        if (isSetSize() != that.isSetSize() || (isSetSize() && this.size != that.size)) {
            return false;
        }
        if (!java.util.Arrays.equals(this.body, that.body)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every instance, so objects that equals treats as equal always
        // share a hash.
        return 0;
    }

}
