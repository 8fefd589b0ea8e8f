/*
 * Moves a share record between Java and a Thrift protocol: read fills the fields from a stream and
 * write emits them, each tagged with the id and wire type held in the descriptors at the top. The
 * sharer id and both timestamps are primitives, so a three-slot flag array records whether each
 * holds a real value. The identity and the privilege count as present exactly when they are
 * non-null. write, equals and the isSet methods all check presence, so a primitive only travels or
 * takes part in comparison once its setter or read has marked it.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A note shared with a recipient: who shared it, with whom and with which privilege.
 */
public class SharedNoteRef implements Serializable {
    /**
     * Name given to writeStructBegin; each descriptor below pairs a field name with a Thrift type
     * code (8 is i32, 10 is i64, 12 a nested struct) and the field id that read matches in its
     * switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SharedNoteRef");
    private static final TField SHARERUSERID_FIELD_DESC = new TField("sharerUserID", (byte) 8, (short) 1);
    private static final TField RECIPIENTIDENTITY_FIELD_DESC = new TField("recipientIdentity", (byte) 12, (short) 2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", (byte) 8, (short) 3);
    private static final TField SERVICECREATED_FIELD_DESC = new TField("serviceCreated", (byte) 10, (short) 4);
    private static final TField SERVICEUPDATED_FIELD_DESC = new TField("serviceUpdated", (byte) 10, (short) 5);

    /**
     * Slot 0 is sharerUserID, slot 1 serviceCreated, slot 2 serviceUpdated; a primitive can't be
     * null, so without these flags a stored 0 and an absent field would look the same.
     */
    private boolean[] __isset_vector = new boolean[3];
    private int sharerUserID;
    /**
     * Absent when null; read builds a fresh instance for it rather than filling one already held.
     */
    private com.evernote.model.account.Identity recipientIdentity;
    private Privilege privilege;
    private long serviceCreated;
    private long serviceUpdated;

    public SharedNoteRef() {
    }

    public int getSharerUserID() {
        return this.sharerUserID;
    }

    /**
     * Marks slot 0 as well, so write sends the id even when it is 0.
     */
    public void setSharerUserID(int sharerUserID) {
        this.sharerUserID = sharerUserID;
        __isset_vector[0] = true;
    }

    public boolean isSetSharerUserID() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place; it just stops being written and stops
     * counting in equals.
     */
    public void setSharerUserIDIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public com.evernote.model.account.Identity getRecipientIdentity() {
        return this.recipientIdentity;
    }

    /**
     * Keeps the reference passed in, with no copy, so later changes to that Identity show up here;
     * null marks the field absent.
     */
    public void setRecipientIdentity(com.evernote.model.account.Identity recipientIdentity) {
        this.recipientIdentity = recipientIdentity;
    }

    public boolean isSetRecipientIdentity() {
        return this.recipientIdentity != null;
    }

    /**
     * Only false has an effect, dropping the reference; true can't mark a null field present,
     * because presence here is the non-null test.
     */
    public void setRecipientIdentityIsSet(boolean value) {
        if (!value) {
            this.recipientIdentity = null;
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

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    /**
     * Sets slot 1 together with the value, so a timestamp of 0 is still treated as present.
     */
    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        __isset_vector[1] = true;
    }

    public boolean isSetServiceCreated() {
        return __isset_vector[1];
    }

    public void setServiceCreatedIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        __isset_vector[2] = true;
    }

    public boolean isSetServiceUpdated() {
        return __isset_vector[2];
    }

    public void setServiceUpdatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields found in the input overwrite current values, but nothing is reset first, so a
        // field missing from the stream keeps whatever this object held before; reading into a new
        // instance gives a result that depends only on the input.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write puts after the last field; the loop ends here
            // without calling readFieldEnd for it.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A value whose wire type differs from the expected one is skipped by its
                    // declared type and the field keeps its earlier value, which keeps the stream
                    // aligned.
                    if (field.type == 8) {
                        this.sharerUserID = iprot.readI32();
                        setSharerUserIDIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        // Each occurrence of id 2 gets a new Identity, so if the id came twice the
                        // later struct would replace the earlier.
                        this.recipientIdentity = new com.evernote.model.account.Identity();
                        this.recipientIdentity.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // Presence of privilege follows whatever findByValue returns: a null
                        // result reads as unset, and write will then leave the field out.
                        this.privilege = Privilege.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 10) {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 10) {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids outside 1 to 5 are skipped by their declared type, so a peer sending
                    // extra fields doesn't stop the read.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, and only those reported as set; the stop marker
        // written last is what read waits for.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetSharerUserID()) {
            oprot.writeFieldBegin(SHARERUSERID_FIELD_DESC);
            oprot.writeI32(this.sharerUserID);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientIdentity()) {
            oprot.writeFieldBegin(RECIPIENTIDENTITY_FIELD_DESC);
            this.recipientIdentity.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // Sends the enum's numeric value; read turns it back with findByValue.
            oprot.writeI32(this.privilege.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetServiceCreated()) {
            oprot.writeFieldBegin(SERVICECREATED_FIELD_DESC);
            oprot.writeI64(this.serviceCreated);
            oprot.writeFieldEnd();
        }
        if (isSetServiceUpdated()) {
            oprot.writeFieldBegin(SERVICEUPDATED_FIELD_DESC);
            oprot.writeI64(this.serviceUpdated);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SharedNoteRef)) {
            return false;
        }
        SharedNoteRef that = (SharedNoteRef) other;
        // A primitive is compared only when set: two refs with sharerUserID unset are equal even
        // if their stored numbers are, say, 5 and 7, while set on one side and unset on the other
        // is unequal.
        if (isSetSharerUserID() != that.isSetSharerUserID() || (isSetSharerUserID() && this.sharerUserID != that.sharerUserID)) {
            return false;
        }
        // Objects.equals treats two nulls as equal, matching the null-means-absent rule, and calls
        // Identity.equals otherwise.
        if (!java.util.Objects.equals(this.recipientIdentity, that.recipientIdentity)) {
            return false;
        }
        if (!java.util.Objects.equals(this.privilege, that.privilege)) {
            return false;
        }
        if (isSetServiceCreated() != that.isSetServiceCreated() || (isSetServiceCreated() && this.serviceCreated != that.serviceCreated)) {
            return false;
        }
        if (isSetServiceUpdated() != that.isSetServiceUpdated() || (isSetServiceUpdated() && this.serviceUpdated != that.serviceUpdated)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes just the identity and privilege; equal refs always agree on both, so this stays
        // consistent with equals, though refs differing only in ids or timestamps get the same
        // hash.
        return java.util.Objects.hash(this.recipientIdentity, this.privilege);
    }

}
