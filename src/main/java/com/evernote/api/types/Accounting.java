/*
 * Holds a user's business id, upload limit and limit end as a Thrift struct. read fills it from a
 * protocol stream and write emits it in field-id order 1 to 3. A primitive can't be null, so
 * __isset_vector records at index 0, 1 and 2 whether businessId, uploadLimit and uploadLimitEnd
 * carry a value. Setters and read mark a slot, and write sends only marked fields. A
 * default-constructed instance is therefore not equal to one whose businessId was set to 0.
 */
package com.evernote.api.types;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Objects;

/**
 * The billing side of a user: the business the user belongs to, if any, and the upload limit of the
 * period and its end (what was uploaded in it is in the sync state).
 */
public class Accounting implements Serializable {
    /**
     * Each field descriptor pairs the type code that read checks (the byte) with the field id that
     * read switches on (the short), so both must agree with the cases in read.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Accounting");
    private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", (byte) 8, (short) 1);
    private static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", (byte) 10, (short) 2);
    private static final TField UPLOAD_LIMIT_END_FIELD_DESC = new TField("uploadLimitEnd", (byte) 10, (short) 3);

    /**
     * One presence flag per primitive field, by index: 0 businessId, 1 uploadLimit, 2
     * uploadLimitEnd; a getter of an unflagged field returns 0.
     */
    private boolean[] __isset_vector = new boolean[3];
    private int businessId;
    private long uploadLimit;
    private long uploadLimitEnd;

    public Accounting() {
    }

    public int getBusinessId() {
        return this.businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        setIsSet(0, true);
    }

    public boolean isSetBusinessId() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false unmarks businessId without zeroing it, so write drops it while getBusinessId
     * still returns the old number.
     */
    public void setBusinessIdIsSet(boolean value) {
        setIsSet(0, value);
    }

    public long getUploadLimit() {
        return this.uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        setIsSet(1, true);
    }

    public boolean isSetUploadLimit() {
        return this.__isset_vector[1];
    }

    public long getUploadLimitEnd() {
        return this.uploadLimitEnd;
    }

    public void setUploadLimitEnd(long uploadLimitEnd) {
        this.uploadLimitEnd = uploadLimitEnd;
        setIsSet(2, true);
    }

    public boolean isSetUploadLimitEnd() {
        return this.__isset_vector[2];
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Fields are taken in whatever order the stream gives them until the type-0 stop field
        // that write ends with; a repeated id overwrites the earlier value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id with an unexpected type is skipped whole rather than misread,
                    // leaving the field and its flag as they were.
                    if (field.type == 8) {
                        this.businessId = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        this.uploadLimit = iprot.readI64();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 10) {
                        this.uploadLimitEnd = iprot.readI64();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped with their value so the next field still lines up.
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
        // Only flagged fields are written; an instance with no flags yields just the struct frame
        // and the stop field.
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
            oprot.writeI32(this.businessId);
            oprot.writeFieldEnd();
        }
        if (isSetUploadLimit()) {
            oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
            oprot.writeI64(this.uploadLimit);
            oprot.writeFieldEnd();
        }
        if (isSetUploadLimitEnd()) {
            oprot.writeFieldBegin(UPLOAD_LIMIT_END_FIELD_DESC);
            oprot.writeI64(this.uploadLimitEnd);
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
        if (!(other instanceof Accounting)) {
            return false;
        }
        Accounting that = (Accounting) other;
        // businessId matches when both sides lack it, whatever their stored numbers, or when both
        // have it with the same value.
        if (isSetBusinessId() != that.isSetBusinessId() || (isSetBusinessId() && this.businessId != that.businessId)) {
            return false;
        }
        if (isSetUploadLimit() != that.isSetUploadLimit() || this.uploadLimit != that.uploadLimit
                || isSetUploadLimitEnd() != that.isSetUploadLimitEnd() || this.uploadLimitEnd != that.uploadLimitEnd) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // An unset businessId hashes as 0, so instances that equals treats alike on that field
        // also hash alike.
        return Objects.hash(isSetBusinessId() ? this.businessId : 0, this.uploadLimit, this.uploadLimitEnd);
    }
}
