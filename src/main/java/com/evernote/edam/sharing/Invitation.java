/*
 * Holds a display name, a recipient identity number and a Privilege, and converts them to and from
 * a Thrift struct. The name and privilege are unset when null, while the 64-bit identity keeps its
 * set state in a one-slot flag array. write sends each set field in id order, and read accepts a
 * field only when both its id and its type code match, skipping anything else. Privilege crosses
 * the wire as the i32 code from getValue and is turned back through Privilege.findByValue.
 */
package com.evernote.edam.sharing;

import com.evernote.account.Privilege;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * An invitation to a shared note: the recipient's name and identity and the privilege offered.
 * Subclasses may answer from other data.
 */
public class Invitation implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("Invitation");
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", (byte) 11, (short) 1);
    /**
     * Type codes: 11 for a string, 10 for a 64-bit integer, and 8 for the 32-bit integer that
     * carries the privilege code.
     */
    private static final TField RECIPIENT_IDENTITY_ID_FIELD_DESC = new TField("recipientIdentityId", (byte) 10, (short) 2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", (byte) 8, (short) 3);

    /**
     * Slot 0 records whether recipientIdentityId was set, so an id of 0 given through the setter
     * is still written.
     */
    private boolean[] __isset_vector = new boolean[1];
    private String displayName;
    private long recipientIdentityId;
    private Privilege privilege;

    public Invitation() {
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

    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    public long getRecipientIdentityId() {
        return this.recipientIdentityId;
    }

    public void setRecipientIdentityId(long recipientIdentityId) {
        this.recipientIdentityId = recipientIdentityId;
        setIsSet(0, true);
    }

    public boolean isSetRecipientIdentityId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing keeps the stored id, so getRecipientIdentityId still returns it even though write
     * no longer sends it.
     */
    public void setRecipientIdentityIdIsSet(boolean value) {
        setIsSet(0, value);
    }

    public Privilege getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    /**
     * Only false acts here; there is no flag to raise, because a non-null privilege is what makes
     * it set.
     */
    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Nothing is cleared first, so a field absent from the input keeps its previous value and set
     * state.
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
                    if (field.type == 11) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        this.recipientIdentityId = iprot.readI64();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // If findByValue returns null for a code it does not know, the privilege
                        // reads as unset and is not written back.
                        this.privilege = Privilege.findByValue(iprot.readI32());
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
        if (isSetDisplayName()) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientIdentityId()) {
            oprot.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD_DESC);
            oprot.writeI64(this.recipientIdentityId);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // Writes the privilege's numeric code from getValue, the same number that findByValue
            // maps back on read.
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
