/*
 * Holds a record of two optional strings, two ints and three longs, and converts it to and from
 * the Thrift wire format. Each field's presence is tracked apart from its value: the strings count
 * as present when non-null, while the five numeric fields use flags in a shared boolean array that
 * their setters raise. read fills fields by numeric id, and write emits only present fields under
 * the same ids. equals compares presence before values, so a field left unset and a field set to
 * its default are not equal.
 */
package com.evernote.invitation;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class InvitationCommon implements Serializable {
    private static final TStruct INVITATION_COMMON_DESC = new TStruct("InvitationCommon");
    /**
     * Each descriptor pairs a field name with its wire type and numeric id. write emits these ids,
     * so the cases in read must use the same ids and types, or a written field would be skipped
     * when it is read back.
     */
    private static final TField GUID_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField ENTITY_OWNER_ID_DESC = new TField("entityOwnerId", TType.I32, (short) 2);
    private static final TField SHARER_USER_ID_DESC = new TField("sharerUserId", TType.I32, (short) 3);
    private static final TField SERVICE_CREATED_DESC = new TField("serviceCreated", TType.I64, (short) 4);
    private static final TField SERVICE_UPDATED_DESC = new TField("serviceUpdated", TType.I64, (short) 5);
    private static final TField SERVICE_ASSIGNED_DESC = new TField("serviceAssigned", TType.I64, (short) 6);
    private static final TField MEMBERSHIP_GUID_DESC = new TField("membershipGuid", TType.STRING, (short) 7);

    /**
     * The two String fields need no flag because null means unset, so setGuid(null) and
     * setGuidIsSet(false) both clear the field.
     */
    private String guid; // optional
    /**
     * Primitive fields can't be null, so their presence lives in __isset_vector; until a setter
     * runs they hold 0 and report unset.
     */
    private int entityOwnerId; // optional
    private int sharerUserId; // optional
    private long serviceCreated; // optional
    private long serviceUpdated; // optional
    private long serviceAssigned; // optional
    private String membershipGuid; // optional


    /**
     * Flag slots are 0 entityOwnerId, 1 sharerUserId, 2 serviceCreated, 3 serviceUpdated and 4
     * serviceAssigned; a new numeric field needs a larger array and its own index.
     */
    private boolean[] __isset_vector = new boolean[5];

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so a null argument returns false before any cast.
        if (!(other instanceof InvitationCommon)) return false;
        if (this == other) return true;
        InvitationCommon that = (InvitationCommon)other;
        {
            boolean this_present_guid = isSetGuid();
            boolean that_present_guid = that.isSetGuid();
            // If neither side has the field, this block is skipped and counts as a match; if only
            // one side has it, the method returns false.
            if ((this_present_guid || that_present_guid)) {
                if (!(this_present_guid && that_present_guid)) return false;
                // Both guids are non-null here because isSetGuid tested for null, so this call
                // cannot throw.
                if (!this.guid.equals(that.guid)) return false;
            }
        }
        {
            boolean this_present_entityOwnerId = isSetEntityOwnerId();
            boolean that_present_entityOwnerId = that.isSetEntityOwnerId();
            if ((this_present_entityOwnerId || that_present_entityOwnerId)) {
                // Presence is compared before the value, so an object with entityOwnerId set to 0
                // differs from one where it was never set, even though both fields hold 0.
                if (!(this_present_entityOwnerId && that_present_entityOwnerId)) return false;
                if (!(this.entityOwnerId == that.entityOwnerId)) return false;
            }
        }
        {
            boolean this_present_sharerUserId = isSetSharerUserId();
            boolean that_present_sharerUserId = that.isSetSharerUserId();
            if ((this_present_sharerUserId || that_present_sharerUserId)) {
                if (!(this_present_sharerUserId && that_present_sharerUserId)) return false;
                if (!(this.sharerUserId == that.sharerUserId)) return false;
            }
        }
        {
            boolean this_present_serviceCreated = isSetServiceCreated();
            boolean that_present_serviceCreated = that.isSetServiceCreated();
            if ((this_present_serviceCreated || that_present_serviceCreated)) {
                if (!(this_present_serviceCreated && that_present_serviceCreated)) return false;
                if (!(this.serviceCreated == that.serviceCreated)) return false;
            }
        }
        {
            boolean this_present_serviceUpdated = isSetServiceUpdated();
            boolean that_present_serviceUpdated = that.isSetServiceUpdated();
            if ((this_present_serviceUpdated || that_present_serviceUpdated)) {
                if (!(this_present_serviceUpdated && that_present_serviceUpdated)) return false;
                if (!(this.serviceUpdated == that.serviceUpdated)) return false;
            }
        }
        {
            boolean this_present_serviceAssigned = isSetServiceAssigned();
            boolean that_present_serviceAssigned = that.isSetServiceAssigned();
            if ((this_present_serviceAssigned || that_present_serviceAssigned)) {
                if (!(this_present_serviceAssigned && that_present_serviceAssigned)) return false;
                if (!(this.serviceAssigned == that.serviceAssigned)) return false;
            }
        }
        {
            boolean this_present_membershipGuid = isSetMembershipGuid();
            boolean that_present_membershipGuid = that.isSetMembershipGuid();
            if ((this_present_membershipGuid || that_present_membershipGuid)) {
                if (!(this_present_membershipGuid && that_present_membershipGuid)) return false;
                if (!this.membershipGuid.equals(that.membershipGuid)) return false;
            }
        }

        // All seven fields matched in presence and, where present, in value.
        return true;
    }

    @Override
    public int hashCode() {
        // A constant gives every pair of equal objects the same hash, so it stays consistent with
        // equals whatever fields are set.
        return 0;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        // Passing null leaves the field unset, because isSetGuid tests only for null.
        this.guid = guid;
    }

    // Returns true if field guid is set (has been asigned a value) and false otherwise
    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Only false has an effect, and it clears the string; true cannot mark the field present
     * without a value, so setGuid is needed for that.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public int getEntityOwnerId() {
        return this.entityOwnerId;
    }

    public void setEntityOwnerId(int entityOwnerId) {
        // The setter raises the presence flag that write and equals rely on; assigning the field
        // directly would leave it reported as unset.
        this.entityOwnerId = entityOwnerId;
        setEntityOwnerIdIsSet(true);
    }

    // Returns true if field entityOwnerId is set (has been asigned a value) and false otherwise
    public boolean isSetEntityOwnerId() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the old number in entityOwnerId, but write and equals then ignore
     * it.
     */
    public void setEntityOwnerIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    // Returns true if field sharerUserId is set (has been asigned a value) and false otherwise
    public boolean isSetSharerUserId() {
        return __isset_vector[1];
    }

    public void setSharerUserIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        setServiceCreatedIsSet(true);
    }

    // Returns true if field serviceCreated is set (has been asigned a value) and false otherwise
    public boolean isSetServiceCreated() {
        return __isset_vector[2];
    }

    public void setServiceCreatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        setServiceUpdatedIsSet(true);
    }

    // Returns true if field serviceUpdated is set (has been asigned a value) and false otherwise
    public boolean isSetServiceUpdated() {
        return __isset_vector[3];
    }

    public void setServiceUpdatedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public long getServiceAssigned() {
        return this.serviceAssigned;
    }

    public void setServiceAssigned(long serviceAssigned) {
        this.serviceAssigned = serviceAssigned;
        setServiceAssignedIsSet(true);
    }

    // Returns true if field serviceAssigned is set (has been asigned a value) and false otherwise
    public boolean isSetServiceAssigned() {
        return __isset_vector[4];
    }

    public void setServiceAssignedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public String getMembershipGuid() {
        return this.membershipGuid;
    }

    public void setMembershipGuid(String membershipGuid) {
        this.membershipGuid = membershipGuid;
    }

    // Returns true if field membershipGuid is set (has been asigned a value) and false otherwise
    public boolean isSetMembershipGuid() {
        return this.membershipGuid != null;
    }

    /**
     * As with setGuidIsSet, passing true does nothing here.
     */
    public void setMembershipGuidIsSet(boolean value) {
        if (!value) {
            this.membershipGuid = null;
        }
    }

    /**
     * Reads fields until the stop marker, dispatching on each field's id and keeping a value only
     * when its wire type matches. Flags are not cleared first, so fields absent from the input
     * keep whatever value and presence this object already had.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // field type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            // Example: id 2 with type I32 stores the int and raises flag 0, while id 2 arriving as
            // a STRING is skipped and leaves entityOwnerId unchanged.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        // Storing the string is itself what marks guid present; there is no
                        // separate flag to raise.
                        this.guid = iprot.readString();
                    } else {
                        // Skipping consumes the field's bytes, including nested containers down to
                        // Integer.MAX_VALUE levels, so the next readFieldBegin starts at the
                        // following field.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.entityOwnerId = iprot.readI32();
                        // Raising the flag lets write and equals see the value just read; without
                        // it the value would be dropped on the next write.
                        setEntityOwnerIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.sharerUserId = iprot.readI32();
                        setSharerUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.serviceAssigned = iprot.readI64();
                        setServiceAssignedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.membershipGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 7 are skipped the same way, so input carrying extra fields
                // still reads to the end.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Writes each present field as a header followed by its value, in id order 1 to 7, and absent
     * fields produce nothing. oprot must be a TBinaryProtocol, because the closing stop byte is
     * written through a cast that otherwise throws ClassCastException.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_DESC);
            oprot.writeString(this.guid);
        }
        // Numeric fields are written only when their flag is set, so a 0 stored through its setter
        // is written while a never-set 0 is not.
        if (isSetEntityOwnerId()) {
            oprot.writeFieldBegin(ENTITY_OWNER_ID_DESC);
            oprot.writeI32(this.entityOwnerId);
        }
        if (isSetSharerUserId()) {
            oprot.writeFieldBegin(SHARER_USER_ID_DESC);
            oprot.writeI32(this.sharerUserId);
        }
        if (isSetServiceCreated()) {
            oprot.writeFieldBegin(SERVICE_CREATED_DESC);
            oprot.writeI64(this.serviceCreated);
        }
        if (isSetServiceUpdated()) {
            oprot.writeFieldBegin(SERVICE_UPDATED_DESC);
            oprot.writeI64(this.serviceUpdated);
        }
        if (isSetServiceAssigned()) {
            oprot.writeFieldBegin(SERVICE_ASSIGNED_DESC);
            oprot.writeI64(this.serviceAssigned);
        }
        if (isSetMembershipGuid()) {
            oprot.writeFieldBegin(MEMBERSHIP_GUID_DESC);
            oprot.writeString(this.membershipGuid);
        }
        // a zero byte terminates the struct's field list
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }
}
