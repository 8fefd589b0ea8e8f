/*
 * Carries two optional device identifiers, a byte-array token as field 1 and a string id as field
 * 2, and converts them to and from Thrift binary form. read stores each field only when its wire
 * type is 11, and write emits only non-null fields, always in id order 1 then 2, before a stop
 * byte. A field counts as set when it is non-null, and equals compares the two fields on that
 * basis.
 */
package com.evernote.auth;

import java.io.Serializable;

public class PushNotificationCredentials implements Serializable {
    private static final com.evernote.thrift.protocol.TField gcmRegistrationIdField = new com.evernote.thrift.protocol.TField("gcmRegistrationId", (byte) 11, (short) 2);
    private static final com.evernote.thrift.protocol.TField iosDeviceTokenField = new com.evernote.thrift.protocol.TField("iosDeviceToken", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TStruct structDesc = new com.evernote.thrift.protocol.TStruct("PushNotificationCredentials");
    private String gcmRegistrationId;
    private byte[] iosDeviceToken;

    /**
     * The no-argument constructor it delegates to does nothing, so either argument may be null,
     * which leaves that field unset.
     */
    public PushNotificationCredentials(byte[] iosDeviceToken, String gcmRegistrationId) {
        this();
        this.iosDeviceToken = iosDeviceToken;
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public String getGcmRegistrationId() {
        return this.gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    /**
     * Only false has an effect, clearing the id. True leaves the current value, including null,
     * unchanged.
     */
    public void setGcmRegistrationIdIsSet(boolean value) {
        if (!value) {
            this.gcmRegistrationId = null;
        }
    }

    public byte[] getIosDeviceToken() {
        return this.iosDeviceToken;
    }

    public void setIosDeviceToken(byte[] iosDeviceToken) {
        this.iosDeviceToken = iosDeviceToken;
    }

    /**
     * Passing false sets the token to null. Passing true does not create a value.
     */
    public void setIosDeviceTokenIsSet(boolean value) {
        if (!value) {
            this.iosDeviceToken = null;
        }
    }

    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        // Reads fields until type 0. Both ids share wire type 11, but id 1 is decoded with
        // readBinary and id 2 with readString. A mismatched type or an unknown id is skipped.
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 11) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.iosDeviceToken = iprot.readBinary();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.gcmRegistrationId = iprot.readString();
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // Writing in id order keeps the output deterministic: token first, then registration id.
        // The stop byte goes through a TBinaryProtocol cast, so other protocol types would throw
        // ClassCastException.
        if (this.iosDeviceToken != null) {
            oprot.writeFieldBegin(iosDeviceTokenField);
            oprot.writeBinary(this.iosDeviceToken);
        }
        if (this.gcmRegistrationId != null) {
            oprot.writeFieldBegin(gcmRegistrationIdField);
            oprot.writeString(this.gcmRegistrationId);
        }
        // Stop byte ends the struct.
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PushNotificationCredentials)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PushNotificationCredentials other = (PushNotificationCredentials) that;
        boolean this_present_iosDeviceToken = isSetIosDeviceToken();
        boolean that_present_iosDeviceToken = other.isSetIosDeviceToken();
        // Tokens are compared by content with TBaseHelper.compareTo. Two null tokens match, and a
        // null token against a present one fails. For example, {5} versus a separate {5} passes,
        // and {5} versus {6} returns false.
        if (this_present_iosDeviceToken || that_present_iosDeviceToken) {
            if (!this_present_iosDeviceToken || !that_present_iosDeviceToken || com.evernote.thrift.TBaseHelper.compareTo(this.iosDeviceToken, other.iosDeviceToken) != 0) {
                return false;
            }
        }
        boolean this_present_gcmRegistrationId = isSetGcmRegistrationId();
        boolean that_present_gcmRegistrationId = other.isSetGcmRegistrationId();
        if (this_present_gcmRegistrationId || that_present_gcmRegistrationId) {
            // The string check only runs when both ids are present, so the equals call cannot be
            // made on a null value.
            if (!this_present_gcmRegistrationId || !that_present_gcmRegistrationId || !this.gcmRegistrationId.equals(other.gcmRegistrationId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal objects hashing alike, since equals looks at array contents
        // rather than array identity.
        return 0;
    }

    public boolean isSetIosDeviceToken() {
        return this.iosDeviceToken != null;
    }

    public boolean isSetGcmRegistrationId() {
        return this.gcmRegistrationId != null;
    }

    public PushNotificationCredentials() {
    }
}
