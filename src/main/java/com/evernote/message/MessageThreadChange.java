/*
 * Holds one change record for a message thread as a Thrift struct: which thread, the kind of
 * change, who made it and when, plus an optional string or nested identity payload. read consumes
 * field headers until a stop field, storing each known id that carries its expected type and
 * skipping the rest. write emits only the fields that are present, in ascending id order, and ends
 * with a stop byte. No field is required, so neither method validates, and an empty instance
 * writes just the stop byte. Presence comes from the five-slot __isset_vector for numeric fields
 * and from non-null for changeType, stringValue and identityValue; equals relies on the same
 * checks.
 */
package com.evernote.message;

import com.evernote.model.account.Identity;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class MessageThreadChange implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("MessageThreadChange");
    /**
     * Type codes here are 10 i64, 8 i32, 11 string and 12 nested struct; ids run 1 through 8 with
     * no gaps.
     */
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
    private static final TField CHANGE_TYPE_FIELD_DESC = new TField("changeType", (byte) 8, (short) 2);
    private static final TField MESSAGE_THREAD_ID_FIELD_DESC = new TField("messageThreadId", (byte) 10, (short) 3);
    private static final TField CHANGED_BY_USER_ID_FIELD_DESC = new TField("changedByUserId", (byte) 8, (short) 4);
    private static final TField CHANGED_AT_FIELD_DESC = new TField("changedAt", (byte) 10, (short) 5);
    private static final TField EVENT_ID_FIELD_DESC = new TField("eventId", (byte) 10, (short) 6);
    private static final TField STRING_VALUE_FIELD_DESC = new TField("stringValue", (byte) 11, (short) 7);
    private static final TField IDENTITY_VALUE_FIELD_DESC = new TField("identityValue", (byte) 12, (short) 8);

    private ChangeType changeType;
    private long changedAt;
    private int changedByUserId;
    private long eventId;
    private long id;
    private Identity identityValue;
    private long messageThreadId;
    private String stringValue;
    /**
     * Slots are 0 id, 1 messageThreadId, 2 changedByUserId, 3 changedAt, 4 eventId; each numeric
     * setter raises its slot and the matching setXIsSet(false) lowers it.
     */
    private boolean[] __isset_vector = new boolean[5];

    public MessageThreadChange() {
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof MessageThreadChange)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MessageThreadChange other = (MessageThreadChange) that;
        boolean isSetId = isSetId();
        boolean isOtherIdSet = other.isSetId();
        if (isSetId || isOtherIdSet) {
            if (!isSetId || !isOtherIdSet) {
                return false;
            }
            if (id != other.id) {
                return false;
            }
        }
        boolean isSetChangeType = isSetChangeType();
        boolean isOtherChangeTypeSet = other.isSetChangeType();
        if (isSetChangeType || isOtherChangeTypeSet) {
            if (!isSetChangeType || !isOtherChangeTypeSet) {
                return false;
            }
            if (!changeType.equals(other.changeType)) {
                return false;
            }
        }
        boolean isSetMessageThreadId = isSetMessageThreadId();
        boolean isOtherMessageThreadIdSet = other.isSetMessageThreadId();
        if (isSetMessageThreadId || isOtherMessageThreadIdSet) {
            if (!isSetMessageThreadId || !isOtherMessageThreadIdSet) {
                return false;
            }
            if (messageThreadId != other.messageThreadId) {
                return false;
            }
        }
        boolean isSetChangedByUserId = isSetChangedByUserId();
        boolean isOtherChangedByUserIdSet = other.isSetChangedByUserId();
        if (isSetChangedByUserId || isOtherChangedByUserIdSet) {
            if (!isSetChangedByUserId || !isOtherChangedByUserIdSet) {
                return false;
            }
            if (changedByUserId != other.changedByUserId) {
                return false;
            }
        }
        boolean isSetChangedAt = isSetChangedAt();
        boolean isOtherChangedAtSet = other.isSetChangedAt();
        if (isSetChangedAt || isOtherChangedAtSet) {
            if (!isSetChangedAt || !isOtherChangedAtSet) {
                return false;
            }
            if (changedAt != other.changedAt) {
                return false;
            }
        }
        boolean isSetEventId = isSetEventId();
        boolean isOtherEventIdSet = other.isSetEventId();
        if (isSetEventId || isOtherEventIdSet) {
            if (!isSetEventId || !isOtherEventIdSet) {
                return false;
            }
            if (eventId != other.eventId) {
                return false;
            }
        }
        boolean isSetStringValue = isSetStringValue();
        boolean isOtherStringValueSet = other.isSetStringValue();
        if (isSetStringValue || isOtherStringValueSet) {
            if (!isSetStringValue || !isOtherStringValueSet) {
                return false;
            }
            if (!stringValue.equals(other.stringValue)) {
                return false;
            }
        }
        boolean isSetIdentityValue = isSetIdentityValue();
        boolean isOtherIdentityValueSet = other.isSetIdentityValue();
        if (isSetIdentityValue || isOtherIdentityValueSet) {
            if (!isSetIdentityValue || !isOtherIdentityValueSet) {
                return false;
            }
            if (!identityValue.equals(other.identityValue)) {
                return false;
            }
        }
        return true;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public long getChangedAt() {
        return changedAt;
    }

    public int getChangedByUserId() {
        return changedByUserId;
    }

    public long getEventId() {
        return eventId;
    }

    public long getId() {
        return id;
    }

    public Identity getIdentityValue() {
        return identityValue;
    }

    public long getMessageThreadId() {
        return messageThreadId;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Presence is the non-null check, so after read this reflects whatever ChangeType.findByValue
     * returned for the wire value.
     */
    public boolean isSetChangeType() {
        return changeType != null;
    }

    public boolean isSetChangedAt() {
        return __isset_vector[3];
    }

    public boolean isSetChangedByUserId() {
        return __isset_vector[2];
    }

    public boolean isSetEventId() {
        return __isset_vector[4];
    }

    public boolean isSetId() {
        return __isset_vector[0];
    }

    public boolean isSetIdentityValue() {
        return identityValue != null;
    }

    public boolean isSetMessageThreadId() {
        return __isset_vector[1];
    }

    public boolean isSetStringValue() {
        return stringValue != null;
    }

    /**
     * Nothing is validated when the stop field arrives; the method just returns, leaving absent
     * fields unset. A known id with the wrong type code, or an unknown id, is skipped with
     * Integer.MAX_VALUE as the depth limit.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Any non-zero type is dispatched by id; type 0 is the stop field that ends the loop.
            if (field.type != 0) {
                switch (field.id) {
                    case 1:
                        if (field.type != 10) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.id = iprot.readI64();
                            setIdIsSet(true);
                            break;
                        }
                    case 2:
                        if (field.type != 8) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // The wire carries an i32; findByValue maps it to a ChangeType, and
                            // write reverses this with getValue.
                            this.changeType = ChangeType.findByValue(iprot.readI32());
                            break;
                        }
                    case 3:
                        if (field.type != 10) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.messageThreadId = iprot.readI64();
                            setMessageThreadIdIsSet(true);
                            break;
                        }
                    case 4:
                        if (field.type != 8) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // changedByUserId is an i32 (type 8), unlike the i64 ids and
                            // timestamps around it.
                            this.changedByUserId = iprot.readI32();
                            setChangedByUserIdIsSet(true);
                            break;
                        }
                    case 5:
                        if (field.type != 10) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.changedAt = iprot.readI64();
                            setChangedAtIsSet(true);
                            break;
                        }
                    case 6:
                        if (field.type != 10) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.eventId = iprot.readI64();
                            setEventIdIsSet(true);
                            break;
                        }
                    case 7:
                        if (field.type != 11) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.stringValue = iprot.readString();
                            break;
                        }
                    case 8:
                        if (field.type != 12) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // A fresh Identity replaces any earlier one and reads the nested
                            // struct from the same stream before this loop takes the next header.
                            this.identityValue = new Identity();
                            this.identityValue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    /**
     * true leaves changeType alone; only false clears it, because presence is the null check.
     * setStringValueIsSet and setIdentityValueIsSet follow the same rule.
     */
    public void setChangeTypeIsSet(boolean value) {
        if (!value) {
            this.changeType = null;
        }
    }

    /**
     * Setting a value always raises its flag, so setChangedAt(0) makes the field present and
     * written.
     */
    public void setChangedAt(long changedAt) {
        this.changedAt = changedAt;
        setChangedAtIsSet(true);
    }

    public void setChangedAtIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setChangedByUserId(int changedByUserId) {
        this.changedByUserId = changedByUserId;
        setChangedByUserIdIsSet(true);
    }

    public void setChangedByUserIdIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    public void setEventIdIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setIdentityValue(Identity identityValue) {
        this.identityValue = identityValue;
    }

    public void setIdentityValueIsSet(boolean value) {
        if (!value) {
            this.identityValue = null;
        }
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        setMessageThreadIdIsSet(true);
    }

    public void setMessageThreadIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Passing null unsets stringValue, leaving it out of write and equals.
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setStringValueIsSet(boolean value) {
        if (!value) {
            this.stringValue = null;
        }
    }

    /**
     * Each field appears only when its presence check passes. Example: with only id 5 and
     * messageThreadId 12 set, the output is field 1 with i64 5, field 3 with i64 12, then the stop
     * byte. The final cast means a protocol other than TBinaryProtocol throws ClassCastException
     * only after the fields have been written.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI64(this.id);
        }
        if (isSetChangeType()) {
            oprot.writeFieldBegin(CHANGE_TYPE_FIELD_DESC);
            // changeType goes out as the i32 from getValue, matching the type 8 in its descriptor.
            oprot.writeI32(this.changeType.getValue());
        }
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
            oprot.writeI64(this.messageThreadId);
        }
        if (isSetChangedByUserId()) {
            oprot.writeFieldBegin(CHANGED_BY_USER_ID_FIELD_DESC);
            oprot.writeI32(this.changedByUserId);
        }
        if (isSetChangedAt()) {
            oprot.writeFieldBegin(CHANGED_AT_FIELD_DESC);
            oprot.writeI64(this.changedAt);
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.eventId);
        }
        if (isSetStringValue()) {
            oprot.writeFieldBegin(STRING_VALUE_FIELD_DESC);
            oprot.writeString(this.stringValue);
        }
        if (isSetIdentityValue()) {
            oprot.writeFieldBegin(IDENTITY_VALUE_FIELD_DESC);
            // The nested identity writes its own fields into the same stream right after this
            // header.
            this.identityValue.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
