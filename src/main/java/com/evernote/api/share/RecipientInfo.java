/*
 * Wraps one optional nested struct, the recipient's UserIdentity, and serializes it with a Thrift
 * protocol. Being a reference, it needs no flag array: null means unset. read builds a fresh
 * UserIdentity when field 1 arrives, and write emits it only when present.
 */
package com.evernote.api.share;

import com.evernote.account.UserIdentity;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** A recipient of a shared notebook, by identity. */
public class RecipientInfo implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("RecipientInfo");
    private static final TField RECIPIENT_USER_IDENTITY_FIELD_DESC = new TField("recipientUserIdentity", (byte) 12, (short) 1);

    private UserIdentity recipientUserIdentity;

    public RecipientInfo() {
    }

    public UserIdentity getRecipientUserIdentity() {
        return this.recipientUserIdentity;
    }

    public void setRecipientUserIdentity(UserIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public boolean isSetRecipientUserIdentity() {
        // Setting null through setRecipientUserIdentity also makes this false.
        return this.recipientUserIdentity != null;
    }

    /**
     * Only false has an effect, by clearing the identity; true cannot create one.
     */
    public void setRecipientUserIdentityIsSet(boolean value) {
        if (!value) {
            this.recipientUserIdentity = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        // A new object is built on each read, so data from an earlier identity is
                        // not carried over.
                        this.recipientUserIdentity = new UserIdentity();
                        this.recipientUserIdentity.read(iprot);
                    } else {
                        // Field 1 with a type other than 12 is skipped, and any earlier identity
                        // stays.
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
        // An unset identity is left out, so a reader of the output sees no field 1.
        if (isSetRecipientUserIdentity()) {
            oprot.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD_DESC);
            this.recipientUserIdentity.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
