/*
 * Holds sixteen on/off switches and two optional sets of GUID strings, and converts them to and
 * from a Thrift protocol stream. Each boolean has its own slot in a presence array, so an explicit
 * false can be told apart from a value that was never given. The two sets count as present
 * whenever they are non-null. Setters store a value and mark its slot, and read fills values and
 * slots from incoming fields matched by id. Write then emits only the fields marked present, in
 * ascending id order.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Which kinds of items a sync chunk carries, and for which notebooks and workspaces. */
public class SyncChunkFilter implements Serializable {
    /**
     * Descriptors handed to the protocol by write. Each id here must match the case label that
     * read uses for the same field, or data written by one side would be skipped or put in the
     * wrong field by the other.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SyncChunkFilter");
    private static final TField INCLUDE_NOTES_FIELD_DESC = new TField("includeNotes", TType.BOOL, (short) 1);
    private static final TField INCLUDE_NOTE_RESOURCES_FIELD_DESC = new TField("includeNoteResources", TType.BOOL, (short) 2);
    private static final TField INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC = new TField("includeNoteAttributes", TType.BOOL, (short) 3);
    private static final TField INCLUDE_NOTEBOOKS_FIELD_DESC = new TField("includeNotebooks", TType.BOOL, (short) 4);
    private static final TField INCLUDE_TAGS_FIELD_DESC = new TField("includeTags", TType.BOOL, (short) 5);
    private static final TField INCLUDE_SEARCHES_FIELD_DESC = new TField("includeSearches", TType.BOOL, (short) 6);
    private static final TField INCLUDE_RESOURCES_FIELD_DESC = new TField("includeResources", TType.BOOL, (short) 7);
    private static final TField INCLUDE_LINKED_NOTEBOOKS_FIELD_DESC = new TField("includeLinkedNotebooks", TType.BOOL, (short) 8);
    private static final TField INCLUDE_EXPUNGED_FIELD_DESC = new TField("includeExpunged", TType.BOOL, (short) 9);
    private static final TField INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD_DESC = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short) 10);
    private static final TField INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD_DESC = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short) 11);
    private static final TField INCLUDE_PREFERENCES_FIELD_DESC = new TField("includePreferences", TType.BOOL, (short) 12);
    private static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", TType.BOOL, (short) 13);
    private static final TField INCLUDE_VELVI_TRA_NOTEBOOK_FIELD_DESC = new TField("includeVelviTraNotebook", TType.BOOL, (short) 14);
    private static final TField INCLUDE_WORKSPACES_FIELD_DESC = new TField("includeWorkspaces", TType.BOOL, (short) 15);
    private static final TField INCLUDE_WORKSPACES_CONTENT_FIELD_DESC = new TField("includeWorkspacesContent", TType.BOOL, (short) 16);
    /**
     * Both set fields are declared as SET, and write gives their element type as STRING, so each
     * element travels as one string.
     */
    private static final TField NOTEBOOK_GUIDS_FIELD_DESC = new TField("notebookGuids", TType.SET, (short) 17);
    private static final TField WORKSPACE_GUIDS_FIELD_DESC = new TField("workspaceGuids", TType.SET, (short) 18);

    /**
     * One presence flag per boolean field, indexed by field id minus one: id 1 (includeNotes) uses
     * slot 0, and id 16 (includeWorkspacesContent) uses slot 15. The set fields have no slot,
     * because null means absent for them. A new instance starts with every slot false, so write
     * sends no boolean until a setter or read marks it.
     */
    private boolean[] __isset_vector = new boolean[16];
    /**
     * Java defaults these values to false, and without the matching presence slot that default
     * looks the same as an explicit false.
     */
    private boolean includeNotes;
    private boolean includeNoteResources;
    private boolean includeNoteAttributes;
    private boolean includeNotebooks;
    private boolean includeTags;
    private boolean includeSearches;
    private boolean includeResources;
    private boolean includeLinkedNotebooks;
    private boolean includeExpunged;
    private boolean includeNoteApplicationDataFullMap;
    private boolean includeNoteResourceApplicationDataFullMap;
    private boolean includePreferences;
    private boolean includeSharedNotes;
    private boolean includeVelviTraNotebook;
    private boolean includeWorkspaces;
    private boolean includeWorkspacesContent;
    /**
     * Optional sets of GUID strings, where null means not present. They are stored and returned by
     * reference, so a caller that keeps and changes a set it passed in or got back also changes
     * what write will send.
     */
    private Set<String> notebookGuids;
    private Set<String> workspaceGuids;

    /**
     * Leaves every field absent; fields are filled later through setters or read.
     */
    public SyncChunkFilter() {
    }

    /**
     * Returns the stored value even when slot 0 is clear; in that case it is the default false or
     * whatever value was kept after the flag was cleared.
     */
    public boolean isIncludeNotes() {
        return this.includeNotes;
    }

    /**
     * Stores the value and marks slot 0, so write will include field 1 even when the value is
     * false.
     */
    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
        setIsSet(0, true);
    }

    /**
     * True only after a setter, read, or setIncludeNotesIsSet(true) has marked slot 0; a stored
     * false still counts as set.
     */
    public boolean isSetIncludeNotes() {
        return this.__isset_vector[0];
    }

    /**
     * Changes only the presence slot. Clearing it leaves includeNotes as it was, so a later
     * setIncludeNotesIsSet(true) makes write send that old value again.
     */
    public void setIncludeNotesIsSet(boolean value) {
        setIsSet(0, value);
    }

    /**
     * The accessors for the other fifteen booleans repeat this pattern, and only the slot index
     * differs: it is one less than the field's wire id, here slot 1 for id 2.
     */
    public boolean isIncludeNoteResources() {
        return this.includeNoteResources;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
        setIsSet(1, true);
    }

    public boolean isSetIncludeNoteResources() {
        return this.__isset_vector[1];
    }

    public void setIncludeNoteResourcesIsSet(boolean value) {
        setIsSet(1, value);
    }

    public boolean isIncludeNoteAttributes() {
        return this.includeNoteAttributes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
        setIsSet(2, true);
    }

    public boolean isSetIncludeNoteAttributes() {
        return this.__isset_vector[2];
    }

    public void setIncludeNoteAttributesIsSet(boolean value) {
        setIsSet(2, value);
    }

    public boolean isIncludeNotebooks() {
        return this.includeNotebooks;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
        setIsSet(3, true);
    }

    public boolean isSetIncludeNotebooks() {
        return this.__isset_vector[3];
    }

    public void setIncludeNotebooksIsSet(boolean value) {
        setIsSet(3, value);
    }

    public boolean isIncludeTags() {
        return this.includeTags;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
        setIsSet(4, true);
    }

    public boolean isSetIncludeTags() {
        return this.__isset_vector[4];
    }

    public void setIncludeTagsIsSet(boolean value) {
        setIsSet(4, value);
    }

    public boolean isIncludeSearches() {
        return this.includeSearches;
    }

    public void setIncludeSearches(boolean includeSearches) {
        this.includeSearches = includeSearches;
        setIsSet(5, true);
    }

    public boolean isSetIncludeSearches() {
        return this.__isset_vector[5];
    }

    public void setIncludeSearchesIsSet(boolean value) {
        setIsSet(5, value);
    }

    public boolean isIncludeResources() {
        return this.includeResources;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
        setIsSet(6, true);
    }

    public boolean isSetIncludeResources() {
        return this.__isset_vector[6];
    }

    public void setIncludeResourcesIsSet(boolean value) {
        setIsSet(6, value);
    }

    public boolean isIncludeLinkedNotebooks() {
        return this.includeLinkedNotebooks;
    }

    public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
        this.includeLinkedNotebooks = includeLinkedNotebooks;
        setIsSet(7, true);
    }

    public boolean isSetIncludeLinkedNotebooks() {
        return this.__isset_vector[7];
    }

    public void setIncludeLinkedNotebooksIsSet(boolean value) {
        setIsSet(7, value);
    }

    public boolean isIncludeExpunged() {
        return this.includeExpunged;
    }

    /**
     * Slot 8 for wire id 9. As with every boolean here, clearing the slot hides the value from
     * write but does not reset it.
     */
    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
        setIsSet(8, true);
    }

    public boolean isSetIncludeExpunged() {
        return this.__isset_vector[8];
    }

    public void setIncludeExpungedIsSet(boolean value) {
        setIsSet(8, value);
    }

    public boolean isIncludeNoteApplicationDataFullMap() {
        return this.includeNoteApplicationDataFullMap;
    }

    public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
        this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
        setIsSet(9, true);
    }

    public boolean isSetIncludeNoteApplicationDataFullMap() {
        return this.__isset_vector[9];
    }

    public void setIncludeNoteApplicationDataFullMapIsSet(boolean value) {
        setIsSet(9, value);
    }

    public boolean isIncludeNoteResourceApplicationDataFullMap() {
        return this.includeNoteResourceApplicationDataFullMap;
    }

    public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
        this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
        setIsSet(10, true);
    }

    public boolean isSetIncludeNoteResourceApplicationDataFullMap() {
        return this.__isset_vector[10];
    }

    public void setIncludeNoteResourceApplicationDataFullMapIsSet(boolean value) {
        setIsSet(10, value);
    }

    public boolean isIncludePreferences() {
        return this.includePreferences;
    }

    public void setIncludePreferences(boolean includePreferences) {
        this.includePreferences = includePreferences;
        setIsSet(11, true);
    }

    public boolean isSetIncludePreferences() {
        return this.__isset_vector[11];
    }

    public void setIncludePreferencesIsSet(boolean value) {
        setIsSet(11, value);
    }

    public boolean isIncludeSharedNotes() {
        return this.includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        setIsSet(12, true);
    }

    public boolean isSetIncludeSharedNotes() {
        return this.__isset_vector[12];
    }

    public void setIncludeSharedNotesIsSet(boolean value) {
        setIsSet(12, value);
    }

    /**
     * Slot 13 for wire id 14; the name is used as it stands on the wire in
     * INCLUDE_VELVI_TRA_NOTEBOOK_FIELD_DESC.
     */
    public boolean isIncludeVelviTraNotebook() {
        return this.includeVelviTraNotebook;
    }

    public void setIncludeVelviTraNotebook(boolean includeVelviTraNotebook) {
        this.includeVelviTraNotebook = includeVelviTraNotebook;
        setIsSet(13, true);
    }

    public boolean isSetIncludeVelviTraNotebook() {
        return this.__isset_vector[13];
    }

    public void setIncludeVelviTraNotebookIsSet(boolean value) {
        setIsSet(13, value);
    }

    public boolean isIncludeWorkspaces() {
        return this.includeWorkspaces;
    }

    /**
     * Slot 14 for id 15. includeWorkspaces and includeWorkspacesContent are independent flags with
     * separate slots, so setting one does not mark the other.
     */
    public void setIncludeWorkspaces(boolean includeWorkspaces) {
        this.includeWorkspaces = includeWorkspaces;
        setIsSet(14, true);
    }

    public boolean isSetIncludeWorkspaces() {
        return this.__isset_vector[14];
    }

    public void setIncludeWorkspacesIsSet(boolean value) {
        setIsSet(14, value);
    }

    public boolean isIncludeWorkspacesContent() {
        return this.includeWorkspacesContent;
    }

    /**
     * Slot 15 is the last index of the sixteen-slot array, so another boolean field would need the
     * array grown to keep setIsSet in range.
     */
    public void setIncludeWorkspacesContent(boolean includeWorkspacesContent) {
        this.includeWorkspacesContent = includeWorkspacesContent;
        setIsSet(15, true);
    }

    public boolean isSetIncludeWorkspacesContent() {
        return this.__isset_vector[15];
    }

    public void setIncludeWorkspacesContentIsSet(boolean value) {
        setIsSet(15, value);
    }

    public Set<String> getNotebookGuids() {
        return this.notebookGuids;
    }

    /**
     * Stores the reference as given. Passing null makes the field absent, with the same effect as
     * setNotebookGuidsIsSet(false).
     */
    public void setNotebookGuids(Set<String> notebookGuids) {
        this.notebookGuids = notebookGuids;
    }

    public boolean isSetNotebookGuids() {
        return this.notebookGuids != null;
    }

    /**
     * Passing true has no effect, because presence for a set means non-null; the field becomes
     * present only when a set is assigned.
     */
    public void setNotebookGuidsIsSet(boolean value) {
        if (!value) {
            this.notebookGuids = null;
        }
    }

    public Set<String> getWorkspaceGuids() {
        return this.workspaceGuids;
    }

    /**
     * Works like setNotebookGuids: null clears the field, and any non-null set marks it present.
     * That includes an empty set, which write sends as a set of zero strings.
     */
    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }

    public boolean isSetWorkspaceGuids() {
        return this.workspaceGuids != null;
    }

    /**
     * As with notebookGuids, only false has an effect here, and it drops the stored reference.
     */
    public void setWorkspaceGuidsIsSet(boolean value) {
        if (!value) {
            this.workspaceGuids = null;
        }
    }

    /**
     * Shared by every boolean setter and by read. The index must be 0 to 15, or the array access
     * throws ArrayIndexOutOfBoundsException.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Fills this object from the next struct on the protocol, looping over fields until the STOP
     * marker. Fields are matched by id rather than position, so they may arrive in any order.
     * Fields missing from the stream are not reset, so a reused instance keeps its earlier values
     * and presence slots.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The STOP check comes before the switch, so the end marker is never handled as a
            // field.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Each read is guarded by a type check. A field with the right id but another
                    // wire type is skipped whole, which keeps the stream aligned and leaves this
                    // value and slot unchanged.
                    if (field.type == TType.BOOL) {
                        this.includeNotes = iprot.readBool();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResources = iprot.readBool();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.includeNoteAttributes = iprot.readBool();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.includeNotebooks = iprot.readBool();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.includeTags = iprot.readBool();
                        setIsSet(4, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        this.includeSearches = iprot.readBool();
                        setIsSet(5, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.includeResources = iprot.readBool();
                        setIsSet(6, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        this.includeLinkedNotebooks = iprot.readBool();
                        setIsSet(7, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.BOOL) {
                        this.includeExpunged = iprot.readBool();
                        setIsSet(8, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.BOOL) {
                        this.includeNoteApplicationDataFullMap = iprot.readBool();
                        setIsSet(9, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResourceApplicationDataFullMap = iprot.readBool();
                        setIsSet(10, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.BOOL) {
                        this.includePreferences = iprot.readBool();
                        setIsSet(11, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == TType.BOOL) {
                        this.includeSharedNotes = iprot.readBool();
                        setIsSet(12, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == TType.BOOL) {
                        this.includeVelviTraNotebook = iprot.readBool();
                        setIsSet(13, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == TType.BOOL) {
                        this.includeWorkspaces = iprot.readBool();
                        setIsSet(14, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == TType.BOOL) {
                        this.includeWorkspacesContent = iprot.readBool();
                        setIsSet(15, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // The set is replaced, not merged. The new HashSet gets twice the element count as
                // its capacity, which under the default 0.75 load factor means no rehash while
                // filling: 5 elements give capacity 10, rounded up to 16 with threshold 12.
                case 17:
                    if (field.type == TType.SET) {
                        TSet set_0 = iprot.readSetBegin();
                        this.notebookGuids = new HashSet<String>(2 * set_0.size);
                        for (int i_0 = 0; i_0 < set_0.size; ++i_0) {
                            String e_0;
                            // Duplicate strings on the wire collapse in the HashSet. A header
                            // count of 3 with two equal strings leaves size 2, and a later write
                            // reports 2.
                            e_0 = iprot.readString();
                            this.notebookGuids.add(e_0);
                        }
                        // readSetEnd closes the set after its last element, so the protocol's
                        // framing is aligned before readFieldEnd.
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Handled like field 17, filling workspaceGuids instead.
                case 18:
                    if (field.type == TType.SET) {
                        TSet set_0 = iprot.readSetBegin();
                        this.workspaceGuids = new HashSet<String>(2 * set_0.size);
                        for (int i_0 = 0; i_0 < set_0.size; ++i_0) {
                            String e_0;
                            e_0 = iprot.readString();
                            this.workspaceGuids.add(e_0);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped by their wire type, so the rest of the struct still
                // parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, whether it was read, skipped for a wrong type, or unknown.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Writes only present fields, in ascending id order from 1 to 18, then a STOP marker. A
     * boolean whose slot is clear is left out even if its value is true. For example, after only
     * setIncludeNotes(false) and setIncludeTags(true), just fields 1 and 5 are written.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetIncludeNotes()) {
            oprot.writeFieldBegin(INCLUDE_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeNotes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteResources()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_RESOURCES_FIELD_DESC);
            oprot.writeBool(this.includeNoteResources);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteAttributes()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC);
            oprot.writeBool(this.includeNoteAttributes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNotebooks()) {
            oprot.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD_DESC);
            oprot.writeBool(this.includeNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeTags()) {
            oprot.writeFieldBegin(INCLUDE_TAGS_FIELD_DESC);
            oprot.writeBool(this.includeTags);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSearches()) {
            oprot.writeFieldBegin(INCLUDE_SEARCHES_FIELD_DESC);
            oprot.writeBool(this.includeSearches);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResources()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_FIELD_DESC);
            oprot.writeBool(this.includeResources);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeLinkedNotebooks()) {
            oprot.writeFieldBegin(INCLUDE_LINKED_NOTEBOOKS_FIELD_DESC);
            oprot.writeBool(this.includeLinkedNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeExpunged()) {
            oprot.writeFieldBegin(INCLUDE_EXPUNGED_FIELD_DESC);
            oprot.writeBool(this.includeExpunged);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteApplicationDataFullMap()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD_DESC);
            oprot.writeBool(this.includeNoteApplicationDataFullMap);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeNoteResourceApplicationDataFullMap()) {
            oprot.writeFieldBegin(INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD_DESC);
            oprot.writeBool(this.includeNoteResourceApplicationDataFullMap);
            oprot.writeFieldEnd();
        }
        if (isSetIncludePreferences()) {
            oprot.writeFieldBegin(INCLUDE_PREFERENCES_FIELD_DESC);
            oprot.writeBool(this.includePreferences);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSharedNotes()) {
            oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeSharedNotes);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeVelviTraNotebook()) {
            oprot.writeFieldBegin(INCLUDE_VELVI_TRA_NOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.includeVelviTraNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeWorkspaces);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeWorkspacesContent()) {
            oprot.writeFieldBegin(INCLUDE_WORKSPACES_CONTENT_FIELD_DESC);
            oprot.writeBool(this.includeWorkspacesContent);
            oprot.writeFieldEnd();
        }
        // The element count in the set header comes from size() at this moment. If the set changed
        // during the loop, the count and the strings written would disagree, and a HashSet
        // iterator may throw ConcurrentModificationException.
        if (isSetNotebookGuids()) {
            oprot.writeFieldBegin(NOTEBOOK_GUIDS_FIELD_DESC);
            oprot.writeSetBegin(new TSet(TType.STRING, this.notebookGuids.size()));
            // Strings go out in the order the stored set's iterator gives them. For a HashSet that
            // is not insertion order, so the order on the wire may differ from the order they were
            // added.
            for (String e_0 : this.notebookGuids) {
                oprot.writeString(e_0);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetWorkspaceGuids()) {
            oprot.writeFieldBegin(WORKSPACE_GUIDS_FIELD_DESC);
            oprot.writeSetBegin(new TSet(TType.STRING, this.workspaceGuids.size()));
            for (String e_0 : this.workspaceGuids) {
                oprot.writeString(e_0);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the reader's field loop. Without it, the reader would take
        // whatever bytes follow as the next field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
