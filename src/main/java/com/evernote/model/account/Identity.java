/*
 * Carries one identity as a Thrift struct of eight optional fields and moves it to and from a
 * Thrift protocol. Each of the seven primitive fields has a flag in __isset_vector, which its
 * setter and read raise, so a value left at its Java default can be told from one never given. The
 * contact counts as set while it is non-null. write emits only the fields that are set, read
 * raises the flag of each field it finds, and equals compares both the flags and the values, so a
 * round trip keeps which fields were present.
 */
package com.evernote.model.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A person in messaging and sharing: the identity's id, the contact it stands for, and the user behind it when there is one.
 */
public class Identity implements Serializable {
    /**
     * Descriptors that write passes to writeFieldBegin; each pairs a field name with its Thrift
     * wire type code and its field id. read matches the same ids and codes: 10 for i64, 12 for a
     * struct, 8 for i32, 2 for bool.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Identity");
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
    private static final TField CONTACT_FIELD_DESC = new TField("contact", (byte) 12, (short) 2);
    private static final TField USERID_FIELD_DESC = new TField("userId", (byte) 8, (short) 3);
    private static final TField DEACTIVATED_FIELD_DESC = new TField("deactivated", (byte) 2, (short) 4);
    private static final TField SAMEBUSINESS_FIELD_DESC = new TField("sameBusiness", (byte) 2, (short) 5);
    private static final TField BLOCKED_FIELD_DESC = new TField("blocked", (byte) 2, (short) 6);
    private static final TField USERCONNECTED_FIELD_DESC = new TField("userConnected", (byte) 2, (short) 7);
    private static final TField EVENTID_FIELD_DESC = new TField("eventId", (byte) 10, (short) 8);

    /**
     * One presence flag per primitive field, by index: 0 id, 1 userId, 2 deactivated, 3
     * sameBusiness, 4 blocked, 5 userConnected, 6 eventId. The contact has no slot, because null
     * marks it unset.
     */
    private boolean[] __isset_vector = new boolean[7];
    private long id;
    private com.evernote.account.Contact contact;
    private int userId;
    private boolean deactivated;
    private boolean sameBusiness;
    private boolean blocked;
    private boolean userConnected;
    private long eventId;

    public Identity() {
    }

    public long getId() {
        return this.id;
    }

    /**
     * Raises the id's flag as well, so write emits the field even when the id is 0.
     */
    public void setId(long id) {
        this.id = id;
        __isset_vector[0] = true;
    }

    public boolean isSetId() {
        return __isset_vector[0];
    }

    /**
     * Changes only the flag, not the value. With false, write skips the id and equals ignores its
     * value, while getId still returns whatever was stored.
     */
    public void setIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public com.evernote.account.Contact getContact() {
        return this.contact;
    }

    public void setContact(com.evernote.account.Contact contact) {
        this.contact = contact;
    }

    /**
     * Presence of the contact is just non-null, unlike the primitive fields.
     */
    public boolean isSetContact() {
        return this.contact != null;
    }

    /**
     * Only false has an effect, dropping the contact; true cannot mark a null contact as present.
     */
    public void setContactIsSet(boolean value) {
        if (!value) {
            this.contact = null;
        }
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        __isset_vector[1] = true;
    }

    public boolean isSetUserId() {
        return __isset_vector[1];
    }

    public void setUserIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isDeactivated() {
        return this.deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
        __isset_vector[2] = true;
    }

    public boolean isSetDeactivated() {
        return __isset_vector[2];
    }

    public void setDeactivatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public boolean isSameBusiness() {
        return this.sameBusiness;
    }

    public void setSameBusiness(boolean sameBusiness) {
        this.sameBusiness = sameBusiness;
        __isset_vector[3] = true;
    }

    public boolean isSetSameBusiness() {
        return __isset_vector[3];
    }

    public void setSameBusinessIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        __isset_vector[4] = true;
    }

    public boolean isSetBlocked() {
        return __isset_vector[4];
    }

    public void setBlockedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public boolean isUserConnected() {
        return this.userConnected;
    }

    public void setUserConnected(boolean userConnected) {
        this.userConnected = userConnected;
        __isset_vector[5] = true;
    }

    public boolean isSetUserConnected() {
        return __isset_vector[5];
    }

    public void setUserConnectedIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public long getEventId() {
        return this.eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        __isset_vector[6] = true;
    }

    public boolean isSetEventId() {
        return __isset_vector[6];
    }

    public void setEventIdIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fills this object from the protocol: it reads each field header, picks the case by field
        // id, and reads the value only if the wire type matches. Fields absent from the wire keep
        // their earlier values and flags.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends every struct with, through writeFieldStop.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 10) {
                        this.id = iprot.readI64();
                        setIdIsSet(true);
                    } else {
                        // On a type mismatch the value is skipped whole, so the stream stays
                        // aligned for the next field header; the id stays unset.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        // A fresh Contact is made on each read, so a contact read earlier is
                        // replaced, not merged.
                        this.contact = new com.evernote.account.Contact();
                        this.contact.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        this.userId = iprot.readI32();
                        setUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.deactivated = iprot.readBool();
                        setDeactivatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.sameBusiness = iprot.readBool();
                        setSameBusinessIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 2) {
                        this.blocked = iprot.readBool();
                        setBlockedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 2) {
                        this.userConnected = iprot.readBool();
                        setUserConnectedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 10) {
                        this.eventId = iprot.readI64();
                        setEventIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids beyond 8 are skipped, so data holding further fields still reads.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field, kept or skipped, is closed before the next header is read.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out in id order, 1 through 8, and only those that are set. For example, an
        // Identity with only setId(5) and setBlocked(false) writes field 1 as i64 5 and field 6 as
        // bool false, then the stop marker.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI64(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_FIELD_DESC);
            // The nested struct writes its own begin, fields and stop between this field's begin
            // and end.
            this.contact.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetUserId()) {
            oprot.writeFieldBegin(USERID_FIELD_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldEnd();
        }
        if (isSetDeactivated()) {
            oprot.writeFieldBegin(DEACTIVATED_FIELD_DESC);
            oprot.writeBool(this.deactivated);
            oprot.writeFieldEnd();
        }
        if (isSetSameBusiness()) {
            oprot.writeFieldBegin(SAMEBUSINESS_FIELD_DESC);
            oprot.writeBool(this.sameBusiness);
            oprot.writeFieldEnd();
        }
        if (isSetBlocked()) {
            oprot.writeFieldBegin(BLOCKED_FIELD_DESC);
            oprot.writeBool(this.blocked);
            oprot.writeFieldEnd();
        }
        if (isSetUserConnected()) {
            oprot.writeFieldBegin(USERCONNECTED_FIELD_DESC);
            oprot.writeBool(this.userConnected);
            oprot.writeFieldEnd();
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(EVENTID_FIELD_DESC);
            oprot.writeI64(this.eventId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Two identities are equal when each field is set in both or in neither and, where set, holds
     * the same value; the contact is compared by its own equals, with two nulls equal. An unset
     * field's stored value does not count, so a field whose IsSet setter was given false matches
     * one never set.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Identity)) {
            return false;
        }
        Identity that = (Identity) other;
        if (isSetId() != that.isSetId() || (isSetId() && this.id != that.id)) {
            return false;
        }
        if (!java.util.Objects.equals(this.contact, that.contact)) {
            return false;
        }
        if (isSetUserId() != that.isSetUserId() || (isSetUserId() && this.userId != that.userId)) {
            return false;
        }
        if (isSetDeactivated() != that.isSetDeactivated() || (isSetDeactivated() && this.deactivated != that.deactivated)) {
            return false;
        }
        if (isSetSameBusiness() != that.isSetSameBusiness() || (isSetSameBusiness() && this.sameBusiness != that.sameBusiness)) {
            return false;
        }
        if (isSetBlocked() != that.isSetBlocked() || (isSetBlocked() && this.blocked != that.blocked)) {
            return false;
        }
        if (isSetUserConnected() != that.isSetUserConnected() || (isSetUserConnected() && this.userConnected != that.userConnected)) {
            return false;
        }
        if (isSetEventId() != that.isSetEventId() || (isSetEventId() && this.eventId != that.eventId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the contact alone. Since equals requires equal contacts, equal identities always
        // get equal hashes, while identities that differ only in other fields share one.
        return java.util.Objects.hash(this.contact);
    }

}
