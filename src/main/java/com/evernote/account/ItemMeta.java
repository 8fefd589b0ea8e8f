/*
 * Models a notebook record as it crosses the Thrift protocol. read walks the stream's fields by id
 * into scalars, lists of ids and structs, and nested structs. write sends back only the fields
 * that are set, in id order, followed by the stop marker. Nested structs and list elements read
 * and write themselves on the same protocol, so ItemMeta only frames them. Object fields count as
 * set when non-null, while the five primitive fields share a flag array. equals compares every
 * field; hashCode mixes only six object fields.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A notebook as the service sends it: name, stack, publishing, sharing and what the user may do with it.
 */
public class ItemMeta implements Serializable {
    /**
     * Struct and field descriptors used only by write; each pairs a field name with its Thrift
     * type code and id, and read checks the same ids and type codes in its switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ItemMeta");
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 2);
    /**
     * Ids are not consecutive: 3, 4, 9 and 11 have no field here, so read skips them like any
     * unknown id.
     */
    private static final TField UPDATESEQUENCENUM_FIELD_DESC = new TField("updateSequenceNum", (byte) 8, (short) 5);
    private static final TField DEFAULTNOTEBOOK_FIELD_DESC = new TField("defaultNotebook", (byte) 2, (short) 6);
    private static final TField SERVICECREATED_FIELD_DESC = new TField("serviceCreated", (byte) 10, (short) 7);
    private static final TField SERVICEUPDATED_FIELD_DESC = new TField("serviceUpdated", (byte) 10, (short) 8);
    private static final TField PUBLISHED_FIELD_DESC = new TField("published", (byte) 2, (short) 10);
    private static final TField STACK_FIELD_DESC = new TField("stack", (byte) 11, (short) 12);
    private static final TField SHAREDNOTEBOOKIDS_FIELD_DESC = new TField("sharedNotebookIds", (byte) 15, (short) 13);
    private static final TField SHAREDNOTEBOOKS_FIELD_DESC = new TField("sharedNotebooks", (byte) 15, (short) 14);
    private static final TField BUSINESSNOTEBOOK_FIELD_DESC = new TField("businessNotebook", (byte) 12, (short) 15);
    private static final TField CONTACT_FIELD_DESC = new TField("contact", (byte) 12, (short) 16);
    private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", (byte) 12, (short) 17);
    private static final TField RECIPIENTSETTINGS_FIELD_DESC = new TField("recipientSettings", (byte) 12, (short) 18);

    /**
     * Flags for the primitives in order: 0 updateSequenceNum, 1 defaultNotebook, 2 serviceCreated,
     * 3 serviceUpdated, 4 published. A primitive cannot be null, so without these a 0 or false
     * could not be told from unset.
     */
    private boolean[] __isset_vector = new boolean[5];
    private String guid;
    private String name;
    private int updateSequenceNum;
    private boolean defaultNotebook;
    private long serviceCreated;
    private long serviceUpdated;
    private boolean published;
    private String stack;
    /**
     * Null means unset for the two lists, as for the other object fields; an empty list still
     * counts as set and is written with size 0.
     */
    private List<Long> sharedNotebookIds;
    private List<com.evernote.account.SharedNotebook> sharedNotebooks;
    /**
     * businessNotebook comes from another package; contact, restrictions and recipientSettings are
     * structs that read and write themselves.
     */
    private com.evernote.api.type.BusinessNotebook businessNotebook;
    private User contact;
    private Notebook restrictions;
    private RecipientSettings recipientSettings;

    /**
     * A new item has every object field null and every flag clear, so it writes as an empty
     * struct.
     */
    public ItemMeta() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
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

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        // Setting raises flag slot 0, so a sequence number of 0 is still written and compared.
        __isset_vector[0] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag keeps the old number in the field; the getter still returns it, but write
     * and equals then treat the field as absent.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Returns false both when the flag is clear and when it is set to false; isSetDefaultNotebook
     * tells the two apart.
     */
    public boolean isDefaultNotebook() {
        return this.defaultNotebook;
    }

    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
        __isset_vector[1] = true;
    }

    public boolean isSetDefaultNotebook() {
        return __isset_vector[1];
    }

    public void setDefaultNotebookIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        __isset_vector[2] = true;
    }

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
        __isset_vector[3] = true;
    }

    public boolean isSetServiceUpdated() {
        return __isset_vector[3];
    }

    public void setServiceUpdatedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isPublished() {
        return this.published;
    }

    public void setPublished(boolean published) {
        this.published = published;
        // Setting published to false still raises flag slot 4, so write sends an explicit false.
        __isset_vector[4] = true;
    }

    public boolean isSetPublished() {
        return __isset_vector[4];
    }

    public void setPublishedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public String getStack() {
        return this.stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return this.stack != null;
    }

    /**
     * Only false has an effect, nulling the stack; true cannot make a null stack set.
     */
    public void setStackIsSet(boolean value) {
        if (!value) {
            this.stack = null;
        }
    }

    /**
     * Returns the live list, so a caller's edits change this object and what write sends.
     */
    public List<Long> getSharedNotebookIds() {
        return this.sharedNotebookIds;
    }

    public void setSharedNotebookIds(List<Long> sharedNotebookIds) {
        this.sharedNotebookIds = sharedNotebookIds;
    }

    public boolean isSetSharedNotebookIds() {
        return this.sharedNotebookIds != null;
    }

    public void setSharedNotebookIdsIsSet(boolean value) {
        if (!value) {
            this.sharedNotebookIds = null;
        }
    }

    /**
     * Creates the list on first use, so adding to an unset list makes it set with one element.
     */
    public void addToSharedNotebookIds(Long elem) {
        if (this.sharedNotebookIds == null) {
            this.sharedNotebookIds = new ArrayList<>();
        }
        this.sharedNotebookIds.add(elem);
    }

    /**
     * Counts an unset list as 0, the same as an empty one, though only the empty one is written.
     */
    public int getSharedNotebookIdsSize() {
        return this.sharedNotebookIds == null ? 0 : this.sharedNotebookIds.size();
    }

    public List<com.evernote.account.SharedNotebook> getSharedNotebooks() {
        return this.sharedNotebooks;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setSharedNotebooks(List<com.evernote.account.SharedNotebook> sharedNotebooks) {
        this.sharedNotebooks = sharedNotebooks;
    }

    public boolean isSetSharedNotebooks() {
        return this.sharedNotebooks != null;
    }

    public void setSharedNotebooksIsSet(boolean value) {
        if (!value) {
            this.sharedNotebooks = null;
        }
    }

    public void addToSharedNotebooks(com.evernote.account.SharedNotebook elem) {
        if (this.sharedNotebooks == null) {
            this.sharedNotebooks = new ArrayList<>();
        }
        this.sharedNotebooks.add(elem);
    }

    public int getSharedNotebooksSize() {
        return this.sharedNotebooks == null ? 0 : this.sharedNotebooks.size();
    }

    public com.evernote.api.type.BusinessNotebook getBusinessNotebook() {
        return this.businessNotebook;
    }

    public void setBusinessNotebook(com.evernote.api.type.BusinessNotebook businessNotebook) {
        this.businessNotebook = businessNotebook;
    }

    /**
     * Set means non-null here; there is no flag for nested structs.
     */
    public boolean isSetBusinessNotebook() {
        return this.businessNotebook != null;
    }

    public void setBusinessNotebookIsSet(boolean value) {
        if (!value) {
            this.businessNotebook = null;
        }
    }

    public User getContact() {
        return this.contact;
    }

    public void setContact(User contact) {
        this.contact = contact;
    }

    public boolean isSetContact() {
        return this.contact != null;
    }

    public void setContactIsSet(boolean value) {
        if (!value) {
            this.contact = null;
        }
    }

    public Notebook getRestrictions() {
        return this.restrictions;
    }

    public void setRestrictions(Notebook restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isSetRestrictions() {
        return this.restrictions != null;
    }

    public void setRestrictionsIsSet(boolean value) {
        if (!value) {
            this.restrictions = null;
        }
    }

    public RecipientSettings getRecipientSettings() {
        return this.recipientSettings;
    }

    public void setRecipientSettings(RecipientSettings recipientSettings) {
        this.recipientSettings = recipientSettings;
    }

    public boolean isSetRecipientSettings() {
        return this.recipientSettings != null;
    }

    public void setRecipientSettingsIsSet(boolean value) {
        if (!value) {
            this.recipientSettings = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields are assigned in place with no reset, so reading into a used ItemMeta keeps every
        // value the stream omits; lists are replaced, not appended to.
        iprot.readStructBegin();
        while (true) {
            // readFieldBegin yields the next field's type and id, which the checks below dispatch
            // on.
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write puts last.
            if (field.type == 0) {
                break;
            }
            // Each known id accepts one wire type only; a known id carrying any other type is
            // skipped, and its old value stays.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        this.updateSequenceNum = iprot.readI32();
                        // The field is assigned directly, so its flag must be raised by hand;
                        // without it write would drop the number and equals would ignore it.
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 2) {
                        // Read as a bool because type 2 is the code write uses for this field.
                        this.defaultNotebook = iprot.readBool();
                        setDefaultNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 10) {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 10) {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 2) {
                        this.published = iprot.readBool();
                        setPublishedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 11) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 15) {
                        // The list header gives the element count, and exactly that many i64
                        // values are read, so a header of 3 reads three longs.
                        TList list_ = iprot.readListBegin();
                        // The new list is sized from the header and replaces any list held before.
                        this.sharedNotebookIds = new ArrayList<Long>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            Long e_;
                            e_ = iprot.readI64();
                            this.sharedNotebookIds.add(e_);
                        }
                        // readListEnd closes the list before the field itself is closed below.
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == 15) {
                        TList list_ = iprot.readListBegin();
                        // Replaces any earlier sharedNotebooks list; elements already held are
                        // dropped, not merged.
                        this.sharedNotebooks = new ArrayList<com.evernote.account.SharedNotebook>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            com.evernote.account.SharedNotebook e_;
                            // A fresh SharedNotebook per element reads its own fields and stop
                            // marker, leaving the stream at the next element.
                            e_ = new com.evernote.account.SharedNotebook();
                            e_.read(iprot);
                            this.sharedNotebooks.add(e_);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == 12) {
                        // A new BusinessNotebook is made for each field 15 read, so nested values
                        // are never merged with an earlier one.
                        this.businessNotebook = new com.evernote.api.type.BusinessNotebook();
                        this.businessNotebook.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == 12) {
                        this.contact = new User();
                        this.contact.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == 12) {
                        // Restrictions arrive as a nested Notebook struct, read fully before the
                        // next field.
                        this.restrictions = new Notebook();
                        this.restrictions.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 18:
                    if (field.type == 12) {
                        this.recipientSettings = new RecipientSettings();
                        this.recipientSettings.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids, including 3, 4, 9 and 11, are skipped whole by type, nested
                    // structs and lists included.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // readFieldEnd runs after every field, known or skipped, to keep the protocol in step.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out in id order 1, 2, 5, 6, 7, 8, 10, then 12 to 18, each only when its isSet
        // check passes.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        // Uses the flag, not the value, so an explicitly set 0 is sent and a cleared one is not,
        // whatever the field still holds.
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetDefaultNotebook()) {
            oprot.writeFieldBegin(DEFAULTNOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.defaultNotebook);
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
        if (isSetPublished()) {
            oprot.writeFieldBegin(PUBLISHED_FIELD_DESC);
            oprot.writeBool(this.published);
            oprot.writeFieldEnd();
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD_DESC);
            oprot.writeString(this.stack);
            oprot.writeFieldEnd();
        }
        // An empty but non-null list is still written, as a header with size 0 and no elements.
        if (isSetSharedNotebookIds()) {
            oprot.writeFieldBegin(SHAREDNOTEBOOKIDS_FIELD_DESC);
            // The list header names element type 10, the i64 code that read checks for, and the
            // current size; three ids give a header of (10, 3) and then three i64 values.
            oprot.writeListBegin(new TList((byte) 10, this.sharedNotebookIds.size()));
            for (Long e_ : this.sharedNotebookIds) {
                oprot.writeI64(e_);
            }
            // Each list end is written before its field end, mirroring read.
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetSharedNotebooks()) {
            oprot.writeFieldBegin(SHAREDNOTEBOOKS_FIELD_DESC);
            // Elements are structs (type 12), each written by the SharedNotebook itself.
            oprot.writeListBegin(new TList((byte) 12, this.sharedNotebooks.size()));
            for (com.evernote.account.SharedNotebook e_ : this.sharedNotebooks) {
                e_.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The nested struct writes its own fields and stop marker between this field's begin and
        // end.
        if (isSetBusinessNotebook()) {
            oprot.writeFieldBegin(BUSINESSNOTEBOOK_FIELD_DESC);
            this.businessNotebook.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_FIELD_DESC);
            this.contact.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetRestrictions()) {
            oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
            this.restrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetRecipientSettings()) {
            oprot.writeFieldBegin(RECIPIENTSETTINGS_FIELD_DESC);
            this.recipientSettings.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct for read's loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        // Same instance short-circuits; otherwise any non-ItemMeta, null included, is unequal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof ItemMeta)) {
            return false;
        }
        ItemMeta that = (ItemMeta) other;
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.name, that.name)) {
            return false;
        }
        // Primitive fields match when both are unset, whatever they hold, or when both are set to
        // the same value; for example, clear flags on both with numbers 4 and 9 still match.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum)) {
            return false;
        }
        if (isSetDefaultNotebook() != that.isSetDefaultNotebook() || (isSetDefaultNotebook() && this.defaultNotebook != that.defaultNotebook)) {
            return false;
        }
        if (isSetServiceCreated() != that.isSetServiceCreated() || (isSetServiceCreated() && this.serviceCreated != that.serviceCreated)) {
            return false;
        }
        if (isSetServiceUpdated() != that.isSetServiceUpdated() || (isSetServiceUpdated() && this.serviceUpdated != that.serviceUpdated)) {
            return false;
        }
        if (isSetPublished() != that.isSetPublished() || (isSetPublished() && this.published != that.published)) {
            return false;
        }
        if (!java.util.Objects.equals(this.stack, that.stack)) {
            return false;
        }
        // Lists compare by List.equals, element by element in order, so the same ids in another
        // order differ, and a null list differs from an empty one.
        if (!java.util.Objects.equals(this.sharedNotebookIds, that.sharedNotebookIds)) {
            return false;
        }
        if (!java.util.Objects.equals(this.sharedNotebooks, that.sharedNotebooks)) {
            return false;
        }
        // Nested structs compare through their own equals.
        if (!java.util.Objects.equals(this.businessNotebook, that.businessNotebook)) {
            return false;
        }
        if (!java.util.Objects.equals(this.contact, that.contact)) {
            return false;
        }
        if (!java.util.Objects.equals(this.restrictions, that.restrictions)) {
            return false;
        }
        if (!java.util.Objects.equals(this.recipientSettings, that.recipientSettings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes six object fields, all of which equals also checks, so equal items hash alike;
        // the primitive fields, contact, restrictions and recipient settings do not feed the hash.
        return java.util.Objects.hash(this.guid, this.name, this.stack, this.sharedNotebookIds, this.sharedNotebooks, this.businessNotebook);
    }

}
