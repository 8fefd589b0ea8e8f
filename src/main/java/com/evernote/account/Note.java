/*
 * Carries seventeen optional note fields and converts them to and from a Thrift protocol stream.
 * They are strings, a byte array, six primitives, four lists and two nested structs. Reference
 * fields count as set when non-null, while each primitive has a slot in a flag array that its
 * setter and read turn on. read dispatches on field id and hands nested structs and list elements
 * to NoteResource, SharedNoteRef, ReminderSpec and Notebook, each reading and writing one struct
 * of its own. write emits only set fields, in id order, and equals checks every field, honouring
 * the flags for primitives.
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
 * A note as the service sends it: its metadata, content, tags, resources and attributes.
 */
public class Note implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("Note");
    /**
     * Each descriptor pairs a field id with the wire type read expects for it. Type 11 is for
     * strings and the byte array, 8 and 10 for the 32- and 64-bit numbers, and 2 for the flag.
     * Type 15 is for the lists and 12 for the nested structs, matching the read method used in
     * each case.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField TITLE_FIELD_DESC = new TField("title", (byte) 11, (short) 2);
    private static final TField CONTENT_FIELD_DESC = new TField("content", (byte) 11, (short) 3);
    private static final TField CONTENTHASH_FIELD_DESC = new TField("contentHash", (byte) 11, (short) 4);
    private static final TField CONTENTLENGTH_FIELD_DESC = new TField("contentLength", (byte) 8, (short) 5);
    private static final TField CREATED_FIELD_DESC = new TField("created", (byte) 10, (short) 6);
    private static final TField UPDATED_FIELD_DESC = new TField("updated", (byte) 10, (short) 7);
    private static final TField DELETED_FIELD_DESC = new TField("deleted", (byte) 10, (short) 8);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", (byte) 2, (short) 9);
    private static final TField UPDATESEQUENCENUM_FIELD_DESC = new TField("updateSequenceNum", (byte) 8, (short) 10);
    private static final TField NOTEBOOKGUID_FIELD_DESC = new TField("notebookGuid", (byte) 11, (short) 11);
    private static final TField TAGGUIDS_FIELD_DESC = new TField("tagGuids", (byte) 15, (short) 12);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", (byte) 15, (short) 13);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", (byte) 12, (short) 14);
    private static final TField TAGNAMES_FIELD_DESC = new TField("tagNames", (byte) 15, (short) 15);
    private static final TField SHAREDNOTES_FIELD_DESC = new TField("sharedNotes", (byte) 15, (short) 16);
    private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", (byte) 12, (short) 17);

    /**
     * One slot per primitive field: 0 contentLength, 1 created, 2 updated, 3 deleted, 4 active, 5
     * updateSequenceNum. A slot becomes true only through the matching setter, a read of that
     * field, or the matching setXIsSet(true).
     */
    private boolean[] __isset_vector = new boolean[6];
    private String guid;
    private String title;
    private String content;
    /**
     * The setter stores the caller's array as given, so later changes to that array show up in
     * this note, in write output and in equals.
     */
    private byte[] contentHash;
    private int contentLength;
    private long created;
    private long updated;
    private long deleted;
    private boolean active;
    private int updateSequenceNum;
    private String notebookGuid;
    /**
     * The four lists may be null, meaning unset, or empty. An empty list still counts as set and
     * is written as a list of zero elements.
     */
    private List<String> tagGuids;
    private List<NoteResource> resources;
    private ReminderSpec attributes;
    private List<String> tagNames;
    private List<SharedNoteRef> sharedNotes;
    private Notebook restrictions;

    /**
     * Starts with every reference field null and all six flags false, so no field is written until
     * something is stored.
     */
    public Note() {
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

    /**
     * As with every reference field here, true has no effect, since being set just means holding a
     * non-null value. False clears the field to null.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return this.title != null;
    }

    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.title = null;
        }
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public byte[] getContentHash() {
        return this.contentHash;
    }

    public void setContentHash(byte[] contentHash) {
        this.contentHash = contentHash;
    }

    public boolean isSetContentHash() {
        return this.contentHash != null;
    }

    public void setContentHashIsSet(boolean value) {
        if (!value) {
            this.contentHash = null;
        }
    }

    public int getContentLength() {
        return this.contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
        // Any value, including 0, turns slot 0 on, so write will send it.
        __isset_vector[0] = true;
    }

    public boolean isSetContentLength() {
        return __isset_vector[0];
    }

    /**
     * False hides the stored length from write and equals but does not reset it. True marks
     * whatever is stored, 0 by default, as set.
     */
    public void setContentLengthIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
        // Slots 1 to 3 work for created, updated and deleted the way slot 0 works for
        // contentLength.
        __isset_vector[1] = true;
    }

    public boolean isSetCreated() {
        return __isset_vector[1];
    }

    public void setCreatedIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        __isset_vector[2] = true;
    }

    public boolean isSetUpdated() {
        return __isset_vector[2];
    }

    public void setUpdatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public long getDeleted() {
        return this.deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
        __isset_vector[3] = true;
    }

    public boolean isSetDeleted() {
        return __isset_vector[3];
    }

    public void setDeletedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * A false passed here still counts as set and is sent. isActive returns false for both unset
     * and set-to-false, so only isSetActive tells them apart.
     */
    public void setActive(boolean active) {
        this.active = active;
        __isset_vector[4] = true;
    }

    public boolean isSetActive() {
        return __isset_vector[4];
    }

    public void setActiveIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        // Slot 5 tracks updateSequenceNum, so a sequence number of 0 stored here is still written.
        __isset_vector[5] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[5];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
        }
    }

    public List<String> getTagGuids() {
        return this.tagGuids;
    }

    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public boolean isSetTagGuids() {
        return this.tagGuids != null;
    }

    public void setTagGuidsIsSet(boolean value) {
        if (!value) {
            this.tagGuids = null;
        }
    }

    /**
     * Creates the list on the first add, so after one call isSetTagGuids is true. If a list was
     * passed to setTagGuids, elements go into that caller's list.
     */
    public void addToTagGuids(String elem) {
        if (this.tagGuids == null) {
            this.tagGuids = new ArrayList<>();
        }
        this.tagGuids.add(elem);
    }

    public int getTagGuidsSize() {
        // Reports 0 for both a null and an empty list, so it cannot tell unset from empty;
        // isSetTagGuids does that.
        return this.tagGuids == null ? 0 : this.tagGuids.size();
    }

    public List<NoteResource> getResources() {
        return this.resources;
    }

    public void setResources(List<NoteResource> resources) {
        this.resources = resources;
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    public void setResourcesIsSet(boolean value) {
        if (!value) {
            this.resources = null;
        }
    }

    /**
     * Same lazy creation as addToTagGuids, for the resources list.
     */
    public void addToResources(NoteResource elem) {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(elem);
    }

    public int getResourcesSize() {
        return this.resources == null ? 0 : this.resources.size();
    }

    public ReminderSpec getAttributes() {
        return this.attributes;
    }

    public void setAttributes(ReminderSpec attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    public void setAttributesIsSet(boolean value) {
        if (!value) {
            this.attributes = null;
        }
    }

    public List<String> getTagNames() {
        return this.tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public boolean isSetTagNames() {
        return this.tagNames != null;
    }

    public void setTagNamesIsSet(boolean value) {
        if (!value) {
            this.tagNames = null;
        }
    }

    /**
     * Same lazy creation as addToTagGuids, for the tag names.
     */
    public void addToTagNames(String elem) {
        if (this.tagNames == null) {
            this.tagNames = new ArrayList<>();
        }
        this.tagNames.add(elem);
    }

    public int getTagNamesSize() {
        return this.tagNames == null ? 0 : this.tagNames.size();
    }

    public List<SharedNoteRef> getSharedNotes() {
        return this.sharedNotes;
    }

    public void setSharedNotes(List<SharedNoteRef> sharedNotes) {
        this.sharedNotes = sharedNotes;
    }

    public boolean isSetSharedNotes() {
        return this.sharedNotes != null;
    }

    public void setSharedNotesIsSet(boolean value) {
        if (!value) {
            this.sharedNotes = null;
        }
    }

    /**
     * Same lazy creation as addToTagGuids, for the shared note refs.
     */
    public void addToSharedNotes(SharedNoteRef elem) {
        if (this.sharedNotes == null) {
            this.sharedNotes = new ArrayList<>();
        }
        this.sharedNotes.add(elem);
    }

    public int getSharedNotesSize() {
        return this.sharedNotes == null ? 0 : this.sharedNotes.size();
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

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Each pass handles one field, and type 0 is the stop marker that ends the loop. Fields
        // missing from the stream keep whatever the object already held, so reading into a reused
        // Note can mix old and new values.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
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
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.content = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.contentHash = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        this.contentLength = iprot.readI32();
                        // Marks contentLength as set even for a decoded 0, so that value survives
                        // the next write.
                        setContentLengthIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 10) {
                        this.created = iprot.readI64();
                        // Each of the three 64-bit fields sets its own slot right after decoding,
                        // in the same way.
                        setCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 10) {
                        this.updated = iprot.readI64();
                        setUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 10) {
                        this.deleted = iprot.readI64();
                        setDeletedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 2) {
                        this.active = iprot.readBool();
                        // Turning on slot 4 here is what lets a decoded false be written back
                        // later rather than dropped.
                        setActiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 8) {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 11) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 15) {
                        // The declared element count sets both the initial capacity and the loop
                        // bound. A negative count makes the ArrayList constructor throw
                        // IllegalArgumentException. A count of 0 yields an empty list that still
                        // counts as set.
                        TList list_ = iprot.readListBegin();
                        this.tagGuids = new ArrayList<String>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            String e_;
                            e_ = iprot.readString();
                            this.tagGuids.add(e_);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 15) {
                        TList list_ = iprot.readListBegin();
                        // A repeated id 13 replaces the whole list rather than appending to it.
                        // Each element is a fresh NoteResource that reads one nested struct from
                        // the stream.
                        this.resources = new ArrayList<NoteResource>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            NoteResource e_;
                            e_ = new NoteResource();
                            e_.read(iprot);
                            this.resources.add(e_);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == 12) {
                        // A new ReminderSpec is built for every occurrence, so nothing carries
                        // over from a previous attributes object.
                        this.attributes = new ReminderSpec();
                        this.attributes.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == 15) {
                        TList list_ = iprot.readListBegin();
                        this.tagNames = new ArrayList<String>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            String e_;
                            e_ = iprot.readString();
                            this.tagNames.add(e_);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == 15) {
                        TList list_ = iprot.readListBegin();
                        // Built the same way as resources, with one fresh SharedNoteRef read per
                        // declared element.
                        this.sharedNotes = new ArrayList<SharedNoteRef>(list_.size);
                        for (int i_ = 0; i_ < list_.size; ++i_) {
                            SharedNoteRef e_;
                            e_ = new SharedNoteRef();
                            e_.read(iprot);
                            this.sharedNotes.add(e_);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == 12) {
                        // A new Notebook is built for every occurrence, so nothing carries over
                        // from an earlier restrictions value.
                        this.restrictions = new Notebook();
                        this.restrictions.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped whole, nested structs and lists included, so a
                    // stream carrying fields this class does not handle still parses.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(this.title);
            oprot.writeFieldEnd();
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            oprot.writeString(this.content);
            oprot.writeFieldEnd();
        }
        if (isSetContentHash()) {
            oprot.writeFieldBegin(CONTENTHASH_FIELD_DESC);
            oprot.writeBinary(this.contentHash);
            oprot.writeFieldEnd();
        }
        // Guarded by the flag, not the value: a contentLength that was never set is not sent even
        // though the field holds 0.
        if (isSetContentLength()) {
            oprot.writeFieldBegin(CONTENTLENGTH_FIELD_DESC);
            oprot.writeI32(this.contentLength);
            oprot.writeFieldEnd();
        }
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD_DESC);
            oprot.writeI64(this.created);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
        if (isSetDeleted()) {
            oprot.writeFieldBegin(DELETED_FIELD_DESC);
            oprot.writeI64(this.deleted);
            oprot.writeFieldEnd();
        }
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD_DESC);
            oprot.writeBool(this.active);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOKGUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (isSetTagGuids()) {
            oprot.writeFieldBegin(TAGGUIDS_FIELD_DESC);
            // The list header carries element type 11 and the size at this moment, so the list
            // must not change size while the loop runs. Otherwise the count and the elements
            // written would disagree.
            oprot.writeListBegin(new TList((byte) 11, this.tagGuids.size()));
            for (String e_ : this.tagGuids) {
                oprot.writeString(e_);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetResources()) {
            oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
            // Element type 12 marks each entry as a nested struct, and each one is then written
            // through NoteResource.write.
            oprot.writeListBegin(new TList((byte) 12, this.resources.size()));
            for (NoteResource e_ : this.resources) {
                e_.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            // The nested struct is written in place between the field header and writeFieldEnd,
            // which is where read expects it for id 14.
            this.attributes.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetTagNames()) {
            oprot.writeFieldBegin(TAGNAMES_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 11, this.tagNames.size()));
            for (String e_ : this.tagNames) {
                oprot.writeString(e_);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetSharedNotes()) {
            oprot.writeFieldBegin(SHAREDNOTES_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 12, this.sharedNotes.size()));
            for (SharedNoteRef e_ : this.sharedNotes) {
                e_.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetRestrictions()) {
            oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
            this.restrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker written here is what ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Note)) {
            return false;
        }
        Note that = (Note) other;
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.title, that.title)) {
            return false;
        }
        if (!java.util.Objects.equals(this.content, that.content)) {
            return false;
        }
        // Arrays.equals compares the hash bytes, not the references, and treats two nulls as
        // equal.
        if (!java.util.Arrays.equals(this.contentHash, that.contentHash)) {
            return false;
        }
        // Both notes must agree on whether the value is set before the values matter. For example,
        // an unset contentLength of 0 and a set contentLength of 0 are unequal.
        if (isSetContentLength() != that.isSetContentLength() || (isSetContentLength() && this.contentLength != that.contentLength)) {
            return false;
        }
        if (isSetCreated() != that.isSetCreated() || (isSetCreated() && this.created != that.created)) {
            return false;
        }
        if (isSetUpdated() != that.isSetUpdated() || (isSetUpdated() && this.updated != that.updated)) {
            return false;
        }
        if (isSetDeleted() != that.isSetDeleted() || (isSetDeleted() && this.deleted != that.deleted)) {
            return false;
        }
        // Two notes with active unset are equal even if one stored true through setActive and then
        // called setActiveIsSet(false).
        if (isSetActive() != that.isSetActive() || (isSetActive() && this.active != that.active)) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum)) {
            return false;
        }
        if (!java.util.Objects.equals(this.notebookGuid, that.notebookGuid)) {
            return false;
        }
        // List equality goes element by element in order, so the same tags in a different order
        // make the notes unequal. A null list also differs from an empty one.
        if (!java.util.Objects.equals(this.tagGuids, that.tagGuids)) {
            return false;
        }
        // Resource elements are compared with NoteResource.equals, and the shared note refs below
        // with SharedNoteRef.equals.
        if (!java.util.Objects.equals(this.resources, that.resources)) {
            return false;
        }
        if (!java.util.Objects.equals(this.attributes, that.attributes)) {
            return false;
        }
        if (!java.util.Objects.equals(this.tagNames, that.tagNames)) {
            return false;
        }
        if (!java.util.Objects.equals(this.sharedNotes, that.sharedNotes)) {
            return false;
        }
        if (!java.util.Objects.equals(this.restrictions, that.restrictions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes six of the fields that equals compares. Equal notes agree on all six, so they
        // still hash alike. Notes that differ only in the other fields, such as created or active,
        // get the same hash.
        return java.util.Objects.hash(this.guid, this.title, this.content, this.notebookGuid, this.tagGuids, this.resources);
    }

}
