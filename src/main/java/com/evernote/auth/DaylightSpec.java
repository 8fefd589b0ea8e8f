/*
 * Holds one optional byte array and converts it to and from the Thrift wire format. read fills it
 * from a stream field by field, and write emits it only when it is non-null, followed by a stop
 * byte. Presence is tracked only by whether the array reference is null, so isSetSharedSecret,
 * equals and the IsSet setter all depend on that.
 */
package com.evernote.auth;

import java.io.Serializable;

public class DaylightSpec implements Serializable {
    private static final com.evernote.thrift.protocol.TStruct structDesc = new com.evernote.thrift.protocol.TStruct("RegisterForSyncPushNotificationsResult");
    private static final com.evernote.thrift.protocol.TField sharedSecretField = new com.evernote.thrift.protocol.TField("sharedSecret", (byte) 11, (short) 1);
    private byte[] sharedSecret;

    public byte[] getSharedSecret() {
        return this.sharedSecret;
    }

    public void setSharedSecret(byte[] sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    /**
     * Passing true changes nothing; only false clears the value, after which isSetSharedSecret
     * returns false.
     */
    public void setSharedSecretIsSet(boolean value) {
        if (!value) {
            this.sharedSecret = null;
        }
    }

    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        // Loops until a stop field (type 0) arrives. Field 1 is kept only when its wire type is
        // 11; otherwise it is skipped with the largest allowed nesting depth.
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
                    this.sharedSecret = iprot.readBinary();
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // A null array leaves the field out of the output. The stop byte is written through a cast
        // to TBinaryProtocol, so oprot must be one or a ClassCastException is thrown.
        if (isSetSharedSecret()) {
            oprot.writeFieldBegin(sharedSecretField);
            oprot.writeBinary(this.sharedSecret);
        }
        // Stop byte ends the struct.
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof DaylightSpec)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        DaylightSpec other = (DaylightSpec) that;
        boolean this_present_sharedSecret = isSetSharedSecret();
        boolean that_present_sharedSecret = other.isSetSharedSecret();
        // Equal when both arrays are null, or when both are present and TBaseHelper.compareTo
        // finds the same bytes; if only one is present the result is false. For example, two
        // separate arrays holding {1, 2} compare equal.
        if ((this_present_sharedSecret || that_present_sharedSecret) && !(this_present_sharedSecret && that_present_sharedSecret && com.evernote.thrift.TBaseHelper.compareTo(this.sharedSecret, other.sharedSecret) == 0)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which stays consistent with the content-based equals.
        return 0;
    }

    public boolean isSetSharedSecret() {
        return this.sharedSecret != null;
    }
}
