/*
 * Carries one business id as a Thrift struct that read fills from a protocol stream, skipping
 * unknown or mistyped fields, and that write emits only when the id is flagged present. The flag
 * in __isset_vector[0] tells an absent id from an id of 0, and equals and hashCode follow it.
 */
package com.evernote.api.types;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Objects;

/** The business a user belongs to. */
public class BusinessUserInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("BusinessUserInfo");
    private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", (byte) 8, (short) 1);

    /**
     * The single flag for businessId; setBusinessId and read set it, and only
     * setBusinessIdIsSet(false) clears it.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int businessId;

    public BusinessUserInfo() {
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

    public void setBusinessIdIsSet(boolean value) {
        setIsSet(0, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop field that write ends with, so the loop ends at the end of this
            // struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        this.businessId = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        // A field with id 1 but another type is skipped whole, leaving the id and
                        // its flag unchanged.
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
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
            oprot.writeI32(this.businessId);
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
        if (!(other instanceof BusinessUserInfo)) {
            return false;
        }
        BusinessUserInfo that = (BusinessUserInfo) other;
        // Two instances without the id are equal whatever number is left in their fields.
        if (isSetBusinessId() != that.isSetBusinessId() || (isSetBusinessId() && this.businessId != that.businessId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // An unset id hashes as 0, matching equals, which ignores the value in that case.
        return Objects.hash(isSetBusinessId() ? this.businessId : 0);
    }
}
