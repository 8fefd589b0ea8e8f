/*
 * Holds one member's relationship to a share and converts it to and from a Thrift protocol stream.
 * The fields are a display name, recipient and sharer user ids, best and individual privilege
 * levels, and restrictions. read fills fields by numeric id, and write emits them back in id
 * order, each guarded by the same "set" test. Object fields count as set when non-null; the two
 * int fields cannot be null, so they record presence in a boolean vector. equals and write both
 * rely on that set state rather than on raw values.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class MemberShareRelationship implements Serializable {
    private static final TStruct structDesc = new TStruct("MemberShareRelationship");
    /**
     * Field ids run 1 to 6 in the order displayName, recipientUserId, bestPrivilege,
     * individualPrivilege, restrictions, sharerUserId. That is the order write uses, not the
     * declaration order here.
     */
    private static final TField bestPrivilegeDesc = new TField("bestPrivilege", TType.I32, (short) 3);
    private static final TField displayNameDesc = new TField("displayName", TType.STRING, (short) 1);
    private static final TField individualPrivilegeDesc = new TField("individualPrivilege", TType.I32, (short) 4);
    private static final TField recipientUserIdDesc = new TField("recipientUserId", TType.I32, (short) 2);
    private static final TField restrictionsDesc = new TField("restrictions", TType.STRUCT, (short) 5);
    private static final TField sharerUserIdDesc = new TField("sharerUserId", TType.I32, (short) 6);
    private PrivilegeLevel bestPrivilege;
    private String displayName;
    private PrivilegeLevel individualPrivilege;
    /**
     * Presence flags for the primitive fields: slot 0 is recipientUserId and slot 1 is
     * sharerUserId. They are needed because a zero int alone cannot tell "unset" from "set to 0".
     */
    private boolean[] __isset_vector = new boolean[2];
    private int recipientUserId;
    private ShareRestrictions restrictions;
    private int sharerUserId;

    @Override
    public boolean equals(Object that) {
        // The instanceof test comes before the identity check and also rejects null.
        if (!(that instanceof MemberShareRelationship)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MemberShareRelationship that2 = (MemberShareRelationship) that;
        boolean isSetDisplayName = isSetDisplayName();
        boolean isSetDisplayName2 = that2.isSetDisplayName();
        // Each field compares in three cases: both unset matches, only one set fails, and both set
        // compares values. For example, a null displayName against "Ann" returns false, while two
        // nulls pass on to the next field.
        if ((isSetDisplayName || isSetDisplayName2) && (!isSetDisplayName || !isSetDisplayName2 || !this.displayName.equals(that2.displayName))) {
            return false;
        }
        boolean isSetRecipientUserId = isSetRecipientUserId();
        boolean isSetRecipientUserId2 = that2.isSetRecipientUserId();
        // The int fields are compared with != only after both flags are set. So two instances that
        // both hold 0, where only one has its flag set, are unequal.
        if ((isSetRecipientUserId || isSetRecipientUserId2) && (!isSetRecipientUserId || !isSetRecipientUserId2 || this.recipientUserId != that2.recipientUserId)) {
            return false;
        }
        boolean isSetBestPrivilege = isSetBestPrivilege();
        boolean isSetBestPrivilege2 = that2.isSetBestPrivilege();
        if ((isSetBestPrivilege || isSetBestPrivilege2) && (!isSetBestPrivilege || !isSetBestPrivilege2 || !this.bestPrivilege.equals(that2.bestPrivilege))) {
            return false;
        }
        boolean isSetIndividualPrivilege = isSetIndividualPrivilege();
        boolean isSetIndividualPrivilege2 = that2.isSetIndividualPrivilege();
        if ((isSetIndividualPrivilege || isSetIndividualPrivilege2) && (!isSetIndividualPrivilege || !isSetIndividualPrivilege2 || !this.individualPrivilege.equals(that2.individualPrivilege))) {
            return false;
        }
        boolean isSetRestrictions = isSetRestrictions();
        boolean isSetRestrictions2 = that2.isSetRestrictions();
        if ((isSetRestrictions || isSetRestrictions2) && (!isSetRestrictions || !isSetRestrictions2 || !this.restrictions.equals(that2.restrictions))) {
            return false;
        }
        boolean isSetSharerUserId = isSetSharerUserId();
        boolean isSetSharerUserId2 = that2.isSetSharerUserId();
        if ((isSetSharerUserId || isSetSharerUserId2) && (!isSetSharerUserId || !isSetSharerUserId2 || this.sharerUserId != that2.sharerUserId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals whatever fields are set, since equal
        // objects always get equal codes.
        return 0;
    }

    public PrivilegeLevel getBestPrivilege() {
        return this.bestPrivilege;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public PrivilegeLevel getIndividualPrivilege() {
        return this.individualPrivilege;
    }

    public int getRecipientUserId() {
        return this.recipientUserId;
    }

    public ShareRestrictions getRestrictions() {
        return this.restrictions;
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    public boolean isSetBestPrivilege() {
        return this.bestPrivilege != null;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    public boolean isSetIndividualPrivilege() {
        return this.individualPrivilege != null;
    }

    /**
     * Reads the flag rather than the value. So this stays false after read if field 2 never
     * arrived, even though the getter returns 0.
     */
    public boolean isSetRecipientUserId() {
        return this.__isset_vector[0];
    }

    public boolean isSetRestrictions() {
        return this.restrictions != null;
    }

    public boolean isSetSharerUserId() {
        return this.__isset_vector[1];
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops field by field until the stop marker. Unknown ids, and known ids carrying an
        // unexpected wire type, are skipped whole so later fields still line up.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.displayName = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // Value and flag are set together so that write and equals treat the id as
                        // present even when its value is 0.
                        this.recipientUserId = iprot.readI32();
                        setRecipientUserIdIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The privilege arrives as an i32 and is mapped back through
                        // PrivilegeLevel.findByValue. Whatever that returns is stored as is, and a
                        // null result leaves the field counted as unset.
                        this.bestPrivilege = PrivilegeLevel.findByValue(iprot.readI32());
                        break;
                    }
                case 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.individualPrivilege = PrivilegeLevel.findByValue(iprot.readI32());
                        break;
                    }
                case 5:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // A fresh ShareRestrictions replaces any earlier one and reads its own
                        // nested fields before this loop resumes.
                        this.restrictions = new ShareRestrictions();
                        this.restrictions.read(iprot);
                        break;
                    }
                case 6:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sharerUserId = iprot.readI32();
                        setSharerUserIdIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setBestPrivilege(PrivilegeLevel bestPrivilege) {
        this.bestPrivilege = bestPrivilege;
    }

    /**
     * Passing true does nothing for object fields, because their set state is just non-null. Only
     * false has an effect, and it clears the value.
     */
    public void setBestPrivilegeIsSet(boolean value) {
        if (!value) {
            this.bestPrivilege = null;
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    public void setIndividualPrivilege(PrivilegeLevel individualPrivilege) {
        this.individualPrivilege = individualPrivilege;
    }

    public void setIndividualPrivilegeIsSet(boolean value) {
        if (!value) {
            this.individualPrivilege = null;
        }
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        // Setting an int field always marks it present. To unset it afterwards, call
        // setRecipientUserIdIsSet(false); that leaves the stored number in place but hides it from
        // write and equals.
        setRecipientUserIdIsSet(true);
    }

    public void setRecipientUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setRestrictions(ShareRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public void setRestrictionsIsSet(boolean value) {
        if (!value) {
            this.restrictions = null;
        }
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    public void setSharerUserIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Writes only set fields, in id order 1 to 6, so an instance read from a stream writes back
     * the same fields. The privilege enums go out as their integer values and restrictions as a
     * nested struct. A stop byte ends the output even if nothing is set.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetDisplayName()) {
            oprot.writeFieldBegin(displayNameDesc);
            oprot.writeString(this.displayName);
        }
        if (isSetRecipientUserId()) {
            oprot.writeFieldBegin(recipientUserIdDesc);
            oprot.writeI32(this.recipientUserId);
        }
        if (isSetBestPrivilege()) {
            oprot.writeFieldBegin(bestPrivilegeDesc);
            oprot.writeI32(this.bestPrivilege.getValue());
        }
        if (isSetIndividualPrivilege()) {
            oprot.writeFieldBegin(individualPrivilegeDesc);
            oprot.writeI32(this.individualPrivilege.getValue());
        }
        if (isSetRestrictions()) {
            oprot.writeFieldBegin(restrictionsDesc);
            this.restrictions.write(oprot);
        }
        if (isSetSharerUserId()) {
            oprot.writeFieldBegin(sharerUserIdDesc);
            oprot.writeI32(this.sharerUserId);
        }
        // field stop marker
        oprot.writeByte(TType.STOP);
    }
}
