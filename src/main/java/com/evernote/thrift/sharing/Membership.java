/*
 * Holds a share member's user id, display name and privilege, and reads and writes them over a
 * Thrift protocol. The id is a primitive int, so its set state sits in a one-slot set vector; the
 * name and privilege are objects whose set state is simply being non-null. write emits only set
 * fields in id order, and read fills what arrives and skips the rest.
 */
package com.evernote.thrift.sharing;

import com.evernote.account.Privilege;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** A member of a shared note and the privilege the member holds. */
public class Membership implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("Membership");
    /**
     * The id and the privilege share wire type 8, the 32-bit integer type; the privilege goes on
     * the wire as its number.
     */
    private static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", (byte) 8, (short) 1);
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", (byte) 11, (short) 2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", (byte) 8, (short) 3);

    /**
     * One slot only, for recipientUserId at index 0; the object fields need none.
     */
    private boolean[] __isset_vector = new boolean[1];
    private int recipientUserId;
    private String displayName;
    private Privilege privilege;

    public Membership() {
    }

    public int getRecipientUserId() {
        // A never-set id reads 0, the int default, so isSetRecipientUserId is what tells an unset
        // id from a real 0.
        return this.recipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        // Setting any value, 0 included, marks the id set, so write then sends it.
        setIsSet(0, true);
    }

    public boolean isSetRecipientUserId() {
        return this.__isset_vector[0];
    }

    public void setRecipientUserIdIsSet(boolean value) {
        setIsSet(0, value);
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
     * Only false has an effect: it nulls the name; true cannot make a null name count as set.
     */
    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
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

    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops until the stop marker of type 0; a field with a known id but the wrong type, or an
        // unknown id, is skipped so reading stays in step with the stream.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        this.recipientUserId = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // The number read becomes a Privilege through findByValue, the reverse of
                        // the getValue call in write.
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
        // A member with only the id set writes field 1 alone, followed by the stop marker.
        if (isSetRecipientUserId()) {
            oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
            oprot.writeI32(this.recipientUserId);
            oprot.writeFieldEnd();
        }
        if (isSetDisplayName()) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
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
