/*
 * Carries an identity type plus a string identifier and a long identifier, all optional, and moves
 * them to and from a Thrift protocol as fields 1, 2 and 3. read dispatches on field id and wire
 * type: 8 is an i32 for the enum, 11 is a string and 10 is an i64. It skips anything else and
 * returns at a type-0 STOP field without any required-field check. type and stringIdentifier count
 * as present when they are non-null, and longIdentifier uses __isset_vector. write, equals and the
 * copy constructor decide what to emit, compare or copy from that presence.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class UserIdentity implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserIdentity");
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte) 8, (short) 1);
    private static final TField STRING_IDENTIFIER_FIELD_DESC = new TField("stringIdentifier", (byte) 11, (short) 2);
    private static final TField LONG_IDENTIFIER_FIELD_DESC = new TField("longIdentifier", (byte) 10, (short) 3);
    /**
     * One slot for longIdentifier, since 0 is a legitimate long value and cannot mark absence.
     */
    private boolean[] __isset_vector = new boolean[1];
    private long longIdentifier;
    private String stringIdentifier;
    private IdentityType type;

    public UserIdentity() {
    }

    /**
     * Copying the flag array first keeps isSetLongIdentifier on the copy in step with the source;
     * the type and string references are shared.
     */
    public UserIdentity(UserIdentity other) {
        boolean[] otherIssetVector = other.__isset_vector;
        System.arraycopy(otherIssetVector, 0, this.__isset_vector, 0, otherIssetVector.length);
        if (other.isSetType()) {
            this.type = other.type;
        }
        if (other.isSetStringIdentifier()) {
            this.stringIdentifier = other.stringIdentifier;
        }
        this.longIdentifier = other.longIdentifier;
    }

    /**
     * Fields must be unset on both sides or set on both with equal values; for example,
     * longIdentifier set to 0 on one and never set on the other makes them unequal.
     */
    public boolean equals(Object that) {
        if (!(that instanceof UserIdentity)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        UserIdentity userIdentity = (UserIdentity) that;
        boolean isSetType = isSetType();
        boolean otherIsSetType = userIdentity.isSetType();
        // type.equals is evaluated only once both types are known to be non-null.
        if ((isSetType || otherIsSetType) && (!isSetType || !otherIsSetType || !this.type.equals(userIdentity.type))) {
            return false;
        }
        boolean isSetStringIdentifier = isSetStringIdentifier();
        boolean otherIsSetStringIdentifier = userIdentity.isSetStringIdentifier();
        if ((isSetStringIdentifier || otherIsSetStringIdentifier) && (!isSetStringIdentifier || !otherIsSetStringIdentifier || !this.stringIdentifier.equals(userIdentity.stringIdentifier))) {
            return false;
        }
        boolean isSetLongIdentifier = isSetLongIdentifier();
        boolean otherIsSetLongIdentifier = userIdentity.isSetLongIdentifier();
        if (isSetLongIdentifier || otherIsSetLongIdentifier) {
            return isSetLongIdentifier && otherIsSetLongIdentifier && this.longIdentifier == userIdentity.longIdentifier;
        }
        return true;
    }

    public long getLongIdentifier() {
        return this.longIdentifier;
    }

    public String getStringIdentifier() {
        return this.stringIdentifier;
    }

    public IdentityType getType() {
        return this.type;
    }

    public boolean isSetLongIdentifier() {
        return this.__isset_vector[0];
    }

    public boolean isSetStringIdentifier() {
        return this.stringIdentifier != null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    /**
     * Nothing is validated, so a struct that opens with STOP returns normally with every field
     * unset.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType != 0) {
                short fieldId = field.id;
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            // Unknown ids are skipped in full, so the loop stays aligned on the
                            // next field header.
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        } else if (fieldType == 10) {
                            this.longIdentifier = iprot.readI64();
                            setLongIdentifierIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == 11) {
                        this.stringIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == 8) {
                    // The enum travels as its integer value, the same number write produces
                    // through getValue.
                    this.type = IdentityType.findByValue(iprot.readI32());
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    public void setLongIdentifier(long longIdentifier) {
        this.longIdentifier = longIdentifier;
        setLongIdentifierIsSet(true);
    }

    /**
     * Clearing the flag leaves the old number in place, but write and equals ignore it.
     */
    public void setLongIdentifierIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setStringIdentifier(String stringIdentifier) {
        this.stringIdentifier = stringIdentifier;
    }

    /**
     * true is a no-op; presence comes only from assigning a non-null string.
     */
    public void setStringIdentifierIsSet(boolean value) {
        if (!value) {
            this.stringIdentifier = null;
        }
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }

    /**
     * Only set fields are written, in id order; for a fresh instance the output is just the
     * closing zero byte, which read treats as STOP.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(this.type.getValue());
        }
        if (isSetStringIdentifier()) {
            oprot.writeFieldBegin(STRING_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.stringIdentifier);
        }
        if (isSetLongIdentifier()) {
            oprot.writeFieldBegin(LONG_IDENTIFIER_FIELD_DESC);
            oprot.writeI64(this.longIdentifier);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * A constant 0 keeps equal objects on equal hashes.
     */
    public int hashCode() {
        return 0;
    }
}
