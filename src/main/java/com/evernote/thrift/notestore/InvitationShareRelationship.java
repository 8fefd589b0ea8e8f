/*
 * Holds an invitation's display name, recipient identity and offered privilege, and moves them
 * over a Thrift protocol. Every field is an object, so null means unset: the isSet checks test for
 * null, and write emits only the set fields, in field-id order, before the stop marker; read fills
 * whatever fields arrive and skips the rest.
 */
package com.evernote.thrift.notestore;

import com.evernote.account.UserIdentity;
import com.evernote.sharing2.PrivilegeLevel;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** A pending invitation to a shared notebook: the recipient and the privilege offered. */
public class InvitationShareRelationship implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("InvitationShareRelationship");
    /**
     * Each descriptor pairs a field name with its Thrift wire type and field id; read checks the
     * same type and id, so changing one here means changing the matching case there.
     */
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", (byte) 11, (short) 1);
    private static final TField RECIPIENT_USER_IDENTITY_FIELD_DESC = new TField("recipientUserIdentity", (byte) 12, (short) 2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", (byte) 8, (short) 3);

    private String displayName;
    private UserIdentity recipientUserIdentity;
    private PrivilegeLevel privilege;

    public InvitationShareRelationship() {
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    /**
     * Passing true changes nothing; only a non-null value makes the field count as set.
     */
    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    public UserIdentity getRecipientUserIdentity() {
        return this.recipientUserIdentity;
    }

    public void setRecipientUserIdentity(UserIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public boolean isSetRecipientUserIdentity() {
        return this.recipientUserIdentity != null;
    }

    public void setRecipientUserIdentityIsSet(boolean value) {
        if (!value) {
            this.recipientUserIdentity = null;
        }
    }

    public PrivilegeLevel getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(PrivilegeLevel privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops until the stop marker, a field header of type 0; fields may come in any order, and
        // a field seen twice keeps its last value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field whose id matches but whose type differs is skipped, leaving the
                    // earlier value, so the reader stays aligned with the stream.
                    if (field.type == 11) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        // A new UserIdentity is built for each read, so an object from an earlier
                        // read is replaced, not changed.
                        this.recipientUserIdentity = new UserIdentity();
                        this.recipientUserIdentity.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // The raw 32-bit number becomes a PrivilegeLevel through findByValue, the
                        // reverse of the getValue call in write.
                        this.privilege = PrivilegeLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown field ids are skipped whole, so data from a peer with more fields
                    // still reads.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // An unset field is left out entirely rather than written as empty, so a fresh reader
        // finds it unset.
        if (isSetDisplayName()) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientUserIdentity()) {
            oprot.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD_DESC);
            this.recipientUserIdentity.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
