/*
 * Holds one optional 64-bit value, the time the email address was last confirmed, and moves it to
 * and from a Thrift protocol. A primitive long cannot be null, so a flag in __isset_vector records
 * whether the value was given. The setter and read raise that flag, write emits the field only
 * when it is raised, and equals compares the numbers only when both sides have it up.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Attributes of a user that the app reads: when the email address was last confirmed.
 */
public class UserAttributes implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("UserAttributes");
    private static final TField EMAILADDRESSLASTCONFIRMED_FIELD_DESC = new TField("emailAddressLastConfirmed", (byte) 10, (short) 1);

    /**
     * Slot 0 is the presence flag for emailAddressLastConfirmed. A fresh object has it false, so
     * the field counts as absent even though the long reads as 0.
     */
    private boolean[] __isset_vector = new boolean[1];
    private long emailAddressLastConfirmed;

    public UserAttributes() {
    }

    public long getEmailAddressLastConfirmed() {
        return this.emailAddressLastConfirmed;
    }

    public void setEmailAddressLastConfirmed(long emailAddressLastConfirmed) {
        this.emailAddressLastConfirmed = emailAddressLastConfirmed;
        __isset_vector[0] = true;
    }

    public boolean isSetEmailAddressLastConfirmed() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number untouched; write and equals then ignore that
     * number.
     */
    public void setEmailAddressLastConfirmedIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the Thrift stop marker that write emits after the last field, so reaching
            // it ends the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Type 10 is Thrift's i64. An id-1 field of any other type is skipped, which
                    // leaves both the number and its flag as they were.
                    if (field.type == 10) {
                        this.emailAddressLastConfirmed = iprot.readI64();
                        setEmailAddressLastConfirmedIsSet(true);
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
        if (isSetEmailAddressLastConfirmed()) {
            oprot.writeFieldBegin(EMAILADDRESSLASTCONFIRMED_FIELD_DESC);
            oprot.writeI64(this.emailAddressLastConfirmed);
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
        if (!(other instanceof UserAttributes)) {
            return false;
        }
        UserAttributes that = (UserAttributes) other;
        // Two objects whose flags are both down are equal whatever numbers they hold, for example
        // after setEmailAddressLastConfirmedIsSet(false) on one of them.
        if (isSetEmailAddressLastConfirmed() != that.isSetEmailAddressLastConfirmed() || (isSetEmailAddressLastConfirmed() && this.emailAddressLastConfirmed != that.emailAddressLastConfirmed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps objects that equals treats as equal hashing alike, even when their
        // stored numbers differ.
        return 0;
    }

}
