/*
 * Represents a login identity with three optional fields: an IdentityType as i32 field 1, a
 * content string as field 2 and an IdentityStatus as i32 field 3. It moves these to and from a
 * Thrift stream. The enums travel as integer codes: write sends getValue, and read maps the code
 * back through findByValue. A field is present exactly when it is non-null, so write skips absent
 * fields and equals treats two absent fields as equal. The isSet(false) setters clear a field,
 * while true leaves it alone.
 */
package com.evernote.auth;

import com.evernote.account.IdentityType;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

public class LoginIdentity implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("LoginIdentity");
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte) 8, (short) 1);
    private static final TField CONTENT_FIELD_DESC = new TField("content", (byte) 11, (short) 2);
    private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 8, (short) 3);
    private String content;
    private IdentityStatus status;
    private IdentityType type;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LoginIdentity)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        LoginIdentity loginIdentity = (LoginIdentity) obj;
        boolean isSetType = isSetType();
        boolean isSetType2 = loginIdentity.isSetType();
        // Presence is compared before value, so a null type on one side and a set type on the
        // other returns false without calling equals on null.
        if ((isSetType || isSetType2) && (!isSetType || !isSetType2 || !this.type.equals(loginIdentity.type))) {
            return false;
        }
        boolean isSetContent = isSetContent();
        boolean isSetContent2 = loginIdentity.isSetContent();
        // Content strings are compared with String.equals, so the match is exact and
        // case-sensitive.
        if ((isSetContent || isSetContent2) && (!isSetContent || !isSetContent2 || !this.content.equals(loginIdentity.content))) {
            return false;
        }
        boolean isSetStatus = isSetStatus();
        boolean isSetStatus2 = loginIdentity.isSetStatus();
        // The last check returns directly, so all three fields must pass for the objects to be
        // equal.
        return !(isSetStatus || isSetStatus2) || (isSetStatus && isSetStatus2 && this.status.equals(loginIdentity.status));
    }

    @Override
    public int hashCode() {
        // Constant, like the other structs here, so it is consistent with equals whatever the
        // field values.
        return 0;
    }

    public String getContent() {
        return this.content;
    }

    public IdentityStatus getStatus() {
        return this.status;
    }

    public IdentityType getType() {
        return this.type;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 1:
                    // Type 8 is the Thrift I32 type; the integer is turned into an IdentityType by
                    // findByValue, and whatever that call returns is stored as type.
                    if (nextField.type == (byte) 8) {
                        this.type = IdentityType.findByValue(tProtocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.type == (byte) 11) {
                        this.content = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (nextField.type == (byte) 8) {
                        // The status code goes through IdentityStatus.findByValue in the same way.
                        this.status = IdentityStatus.findByValue(tProtocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public void setStatus(IdentityStatus identityStatus) {
        this.status = identityStatus;
    }

    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public void setType(IdentityType templateGalleryModel) {
        this.type = templateGalleryModel;
    }

    /**
     * Only false clears type; with type null, write omits field 1 and isSetType reports false.
     */
    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }

    /**
     * Needs a non-null TBinaryProtocol; each enum is written with getValue, the reverse of the
     * findByValue call in read.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((TBinaryProtocol) tProtocol) == null) {
            throw null;
        }
        if (isSetType()) {
            tProtocol.writeFieldBegin(TYPE_FIELD_DESC);
            // Reached only when type is non-null, so getValue is never called on null here.
            tProtocol.writeI32(this.type.getValue());
        }
        if (isSetContent()) {
            tProtocol.writeFieldBegin(CONTENT_FIELD_DESC);
            tProtocol.writeString(this.content);
        }
        if (isSetStatus()) {
            tProtocol.writeFieldBegin(STATUS_FIELD_DESC);
            // Guarded by isSetStatus in the same way, so a null status writes no field 3 at all.
            tProtocol.writeI32(this.status.getValue());
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
