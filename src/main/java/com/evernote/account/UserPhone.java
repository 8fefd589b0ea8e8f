/*
 * Carries one optional string, the phone number, and moves it to and from a Thrift protocol.
 * Presence is simply the string being non-null, so there is no separate flag. The setter, read and
 * setPhoneNumberIsSet all act on that one field; write emits it only when present, and equals and
 * hashCode both rest on it.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A phone number bound to the user's account.
 */
public class UserPhone implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserPhone");
    private static final TField PHONENUMBER_FIELD_DESC = new TField("phoneNumber", (byte) 11, (short) 1);

    private String phoneNumber;

    public UserPhone() {
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSetPhoneNumber() {
        return this.phoneNumber != null;
    }

    /**
     * Passing true does nothing, because a string only counts as set once it holds a value;
     * passing false drops the number.
     */
    public void setPhoneNumberIsSet(boolean value) {
        if (!value) {
            this.phoneNumber = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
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
                    // Type 11 is Thrift's string type. Any other type under id 1 is skipped, and
                    // the earlier value is kept.
                    if (field.type == 11) {
                        this.phoneNumber = iprot.readString();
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
        // A null number writes no field at all, so a reader sees an empty struct and keeps
        // whatever number it already had.
        if (isSetPhoneNumber()) {
            oprot.writeFieldBegin(PHONENUMBER_FIELD_DESC);
            oprot.writeString(this.phoneNumber);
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
        if (!(other instanceof UserPhone)) {
            return false;
        }
        UserPhone that = (UserPhone) other;
        // Objects.equals treats two null numbers as equal, which matches isSetPhoneNumber being
        // false on both sides.
        if (!java.util.Objects.equals(this.phoneNumber, that.phoneNumber)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.phoneNumber);
    }

}
