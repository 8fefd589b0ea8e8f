/*
 * Holds the data of an expunge-user request, which is an identity string, its type string and a
 * nested one-time-password struct, and moves it to and from a Thrift protocol. A field counts as
 * present exactly when it is non-null: the isSet methods test for null, the IsSet(false) setters
 * clear to null, write emits only non-null fields, and read assigns only the fields it finds.
 * equals and hashCode both cover all three fields null-safely, so two freshly built instances are
 * equal.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Who asks to expunge a user: an identity and its type, or a one-time password that was verified.
 */
public class ExpungeUserParam implements Serializable {
    /**
     * Field ids 1 to 3 and the Thrift type codes here (11 string, 12 struct) must match the case
     * labels and type tests in read, or written fields would be skipped when read back.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ExpungeUserParam");
    private static final TField IDENTITY_FIELD_DESC = new TField("identity", (byte) 11, (short) 1);
    private static final TField IDENTITYTYPE_FIELD_DESC = new TField("identityType", (byte) 11, (short) 2);
    private static final TField OTPPARAM_FIELD_DESC = new TField("otpParam", (byte) 12, (short) 3);

    private String identity;
    private String identityType;
    private com.evernote.service.auth.OneTimePasswordParam otpParam;

    public ExpungeUserParam() {
    }

    public String getIdentity() {
        return this.identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public boolean isSetIdentity() {
        return this.identity != null;
    }

    /**
     * Passing true changes nothing, since a field becomes set only when a non-null value is
     * assigned; false clears it to null. The other two IsSet setters behave the same way.
     */
    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    public String getIdentityType() {
        return this.identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public boolean isSetIdentityType() {
        return this.identityType != null;
    }

    public void setIdentityTypeIsSet(boolean value) {
        if (!value) {
            this.identityType = null;
        }
    }

    public com.evernote.service.auth.OneTimePasswordParam getOtpParam() {
        return this.otpParam;
    }

    public void setOtpParam(com.evernote.service.auth.OneTimePasswordParam otpParam) {
        this.otpParam = otpParam;
    }

    public boolean isSetOtpParam() {
        return this.otpParam != null;
    }

    public void setOtpParamIsSet(boolean value) {
        if (!value) {
            this.otpParam = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Members are not reset before reading, so a field absent from the input keeps whatever
        // value this instance held before read was called.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // When an id repeats in the input, the later occurrence overwrites the earlier one.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.identity = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.identityType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        // A fresh nested struct is built on each occurrence, so nothing from an
                        // earlier otpParam value carries over.
                        this.otpParam = new com.evernote.service.auth.OneTimePasswordParam();
                        this.otpParam.read(iprot);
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
        // Fields are written in id order 1, 2, 3, and a null field is left out entirely, which
        // read then treats as absent.
        if (isSetIdentity()) {
            oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
            oprot.writeString(this.identity);
            oprot.writeFieldEnd();
        }
        if (isSetIdentityType()) {
            oprot.writeFieldBegin(IDENTITYTYPE_FIELD_DESC);
            oprot.writeString(this.identityType);
            oprot.writeFieldEnd();
        }
        if (isSetOtpParam()) {
            oprot.writeFieldBegin(OTPPARAM_FIELD_DESC);
            this.otpParam.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker (type 0) is what ends the read loop when this struct is read back.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExpungeUserParam)) {
            return false;
        }
        ExpungeUserParam that = (ExpungeUserParam) other;
        if (!java.util.Objects.equals(this.identity, that.identity)) {
            return false;
        }
        if (!java.util.Objects.equals(this.identityType, that.identityType)) {
            return false;
        }
        if (!java.util.Objects.equals(this.otpParam, that.otpParam)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances hash alike.
        return java.util.Objects.hash(this.identity, this.identityType, this.otpParam);
    }

}
