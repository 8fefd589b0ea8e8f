/*
 * Holds a contact record and moves it over the Thrift protocol: read fills fields by id from a
 * stream, and write emits only the fields that are set. equals compares every field, while
 * hashCode mixes only the name, id, type and photo url, so equal contacts still hash alike. Object
 * fields count as set when non-null. The two long fields keep their set state in a two-slot flag
 * array, since a primitive cannot be null.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Someone to share with or message: a name, an id of the given type, and a photo.
 */
public class Contact implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("Contact");
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 1);
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 11, (short) 2);
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte) 8, (short) 3);
    private static final TField PHOTOURL_FIELD_DESC = new TField("photoUrl", (byte) 11, (short) 4);
    private static final TField PHOTOLASTUPDATED_FIELD_DESC = new TField("photoLastUpdated", (byte) 10, (short) 5);
    private static final TField MESSAGINGPERMIT_FIELD_DESC = new TField("messagingPermit", (byte) 11, (short) 6);
    private static final TField MESSAGINGPERMITEXPIRES_FIELD_DESC = new TField("messagingPermitExpires", (byte) 10, (short) 7);

    /**
     * Slot 0 marks photoLastUpdated as set and slot 1 marks messagingPermitExpires; without them a
     * 0 in either long could not be told from never set.
     */
    private boolean[] __isset_vector = new boolean[2];
    private String name;
    private String id;
    private ContactType type;
    private String photoUrl;
    private long photoLastUpdated;
    private byte[] messagingPermit;
    private long messagingPermitExpires;

    public Contact() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    /**
     * Only false does anything, nulling the name; true cannot mark a null name as set.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public ContactType getType() {
        return this.type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return this.photoUrl != null;
    }

    public void setPhotoUrlIsSet(boolean value) {
        if (!value) {
            this.photoUrl = null;
        }
    }

    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        // Setting the value also raises its flag, so even 0 is then written and compared.
        __isset_vector[0] = true;
    }

    public boolean isSetPhotoLastUpdated() {
        return __isset_vector[0];
    }

    public void setPhotoLastUpdatedIsSet(boolean value) {
        // Clearing the flag leaves the old number in the field; getPhotoLastUpdated still returns
        // it, but write omits it and equals ignores it.
        __isset_vector[0] = value;
    }

    public byte[] getMessagingPermit() {
        return this.messagingPermit;
    }

    public void setMessagingPermit(byte[] messagingPermit) {
        // The array is kept by reference, so later changes to the caller's array show up here and
        // in what write sends.
        this.messagingPermit = messagingPermit;
    }

    public boolean isSetMessagingPermit() {
        return this.messagingPermit != null;
    }

    public void setMessagingPermitIsSet(boolean value) {
        if (!value) {
            this.messagingPermit = null;
        }
    }

    public long getMessagingPermitExpires() {
        return this.messagingPermitExpires;
    }

    public void setMessagingPermitExpires(long messagingPermitExpires) {
        this.messagingPermitExpires = messagingPermitExpires;
        __isset_vector[1] = true;
    }

    public boolean isSetMessagingPermitExpires() {
        return __isset_vector[1];
    }

    public void setMessagingPermitExpiresIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields are filled in place without clearing first, so reading into a used Contact keeps
        // any value the stream does not carry.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write emits last.
            if (field.type == 0) {
                break;
            }
            // Ids 1 to 7 each accept one wire type. A known id with another type is skipped like
            // an unknown id, so the old value stays.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.id = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // An i32 with no matching ContactType, such as 4, yields null and leaves
                        // type unset.
                        this.type = ContactType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 10) {
                        this.photoLastUpdated = iprot.readI64();
                        // The flag is raised by hand because the field is assigned directly rather
                        // than through the setter.
                        setPhotoLastUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        // Field 6 carries type code 11 on the wire but is read as raw bytes,
                        // matching writeBinary in write.
                        this.messagingPermit = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 10) {
                        this.messagingPermitExpires = iprot.readI64();
                        setMessagingPermitExpiresIsSet(true);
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

    /**
     * Emits fields in id order, each only when set, then the stop marker; a Contact with nothing
     * set writes just the begin, stop and end.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            // The enum goes out as its number, for example 3 for EMAIL.
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTOURL_FIELD_DESC);
            oprot.writeString(this.photoUrl);
            oprot.writeFieldEnd();
        }
        // Depends on the flag, not the value, so a photo time set to 0 is still written.
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTOLASTUPDATED_FIELD_DESC);
            oprot.writeI64(this.photoLastUpdated);
            oprot.writeFieldEnd();
        }
        if (isSetMessagingPermit()) {
            oprot.writeFieldBegin(MESSAGINGPERMIT_FIELD_DESC);
            oprot.writeBinary(this.messagingPermit);
            oprot.writeFieldEnd();
        }
        if (isSetMessagingPermitExpires()) {
            oprot.writeFieldBegin(MESSAGINGPERMITEXPIRES_FIELD_DESC);
            oprot.writeI64(this.messagingPermitExpires);
            oprot.writeFieldEnd();
        }
        // The stop marker is what read's loop waits for to end the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        // Same instance short-circuits. Otherwise the other object must be a Contact, and fields
        // are checked in declaration order.
        if (this == other) {
            return true;
        }
        if (!(other instanceof Contact)) {
            return false;
        }
        Contact that = (Contact) other;
        if (!java.util.Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!java.util.Objects.equals(this.id, that.id)) {
            return false;
        }
        if (!java.util.Objects.equals(this.type, that.type)) {
            return false;
        }
        if (!java.util.Objects.equals(this.photoUrl, that.photoUrl)) {
            return false;
        }
        // Two contacts match on this field when both leave it unset, whatever numbers the fields
        // hold, or when both set it to the same number.
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || (isSetPhotoLastUpdated() && this.photoLastUpdated != that.photoLastUpdated)) {
            return false;
        }
        // Arrays.equals compares the permit bytes by content and treats two nulls as equal.
        if (!java.util.Arrays.equals(this.messagingPermit, that.messagingPermit)) {
            return false;
        }
        if (isSetMessagingPermitExpires() != that.isSetMessagingPermitExpires() || (isSetMessagingPermitExpires() && this.messagingPermitExpires != that.messagingPermitExpires)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the four object fields feed the hash. Since equals checks them too, equal contacts
        // always hash alike, while contacts differing only in photo time or permit share a hash.
        return java.util.Objects.hash(this.name, this.id, this.type, this.photoUrl);
    }

}
