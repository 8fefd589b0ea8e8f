/*
 * Holds the settings of a note search as a Thrift struct of eleven fields, each of which may be
 * absent, and moves it to and from a TProtocol. The five primitive fields record their presence in
 * __isset_vector, which their setters and read set. The string and byte-array fields count as
 * present whenever they are non-null. write emits only present fields, in field-id order, and read
 * fills fields from whatever ids arrive and skips the rest. equals compares by presence and value,
 * while hashCode mixes only the first six fields.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * What a search of notes asks for: the words, the notebook, the order, whether deleted notes
 * count, and the time zone and context that the service uses to rank the results.
 */
public class NoteFilter implements Serializable {
    /**
     * Each descriptor pairs a field's name with its Thrift type code and wire id: 8 is a 32-bit
     * int, 2 a bool and 11 a string or binary. The ids 1 to 11 are what read switches on, so
     * changing one stops data written under the old id from being read into that field.
     */
    private static final TStruct STRUCT_DESC = new TStruct("NoteFilter");
    private static final TField ORDER_FIELD_DESC = new TField("order", (byte) 8, (short) 1);
    private static final TField ASCENDING_FIELD_DESC = new TField("ascending", (byte) 2, (short) 2);
    private static final TField WORDS_FIELD_DESC = new TField("words", (byte) 11, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", (byte) 11, (short) 4);
    private static final TField TIME_ZONE_FIELD_DESC = new TField("timeZone", (byte) 11, (short) 5);
    private static final TField INACTIVE_FIELD_DESC = new TField("inactive", (byte) 2, (short) 6);
    private static final TField EMPHASIZED_FIELD_DESC = new TField("emphasized", (byte) 11, (short) 7);
    private static final TField INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC = new TField("includeAllReadableWorkspaces", (byte) 2, (short) 8);
    private static final TField SHOW_NOTES_IN_VELVI_TRA_FIELD_DESC = new TField("showNotesInVelviTra", (byte) 2, (short) 9);
    private static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", (byte) 11, (short) 10);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", (byte) 11, (short) 11);

    /**
     * Presence flags for the primitive fields, which cannot be null: index 0 is order, 1
     * ascending, 2 inactive, 3 includeAllReadableWorkspaces and 4 showNotesInVelviTra. A new
     * primitive field needs its own slot and a larger array.
     */
    private boolean[] __isset_vector = new boolean[5];
    private int order;
    private boolean ascending;
    private String words;
    private String notebookGuid;
    private String timeZone;
    private boolean inactive;
    private String emphasized;
    private boolean includeAllReadableWorkspaces;
    private boolean showNotesInVelviTra;
    private String sourceApplication;
    private byte[] searchContextBytes;

    /**
     * Starts with every flag false and every reference null, so nothing is present and write emits
     * only the stop marker.
     */
    public NoteFilter() {
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
        // Marks order present even when the value is 0, so an order of 0 set on purpose is written
        // and compared. A never-set order also reads back as 0 but is neither written nor
        // compared.
        setIsSet(0, true);
    }

    public boolean isSetOrder() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored value in place. After setOrder(3) and then
     * setOrderIsSet(false), getOrder still returns 3, but write omits the field and equals ignores
     * it.
     */
    public void setOrderIsSet(boolean value) {
        setIsSet(0, value);
    }

    public boolean isAscending() {
        return this.ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        setIsSet(1, true);
    }

    public boolean isSetAscending() {
        return this.__isset_vector[1];
    }

    public void setAscendingIsSet(boolean value) {
        setIsSet(1, value);
    }

    public String getWords() {
        return this.words;
    }

    /**
     * Passing null here makes words absent, since presence of a string field is only a non-null
     * check.
     */
    public void setWords(String words) {
        this.words = words;
    }

    public boolean isSetWords() {
        return this.words != null;
    }

    /**
     * Only false has an effect, and it clears the string. True cannot make a null field present,
     * so a value has to come through setWords or read; the other string and binary fields behave
     * the same way.
     */
    public void setWordsIsSet(boolean value) {
        if (!value) {
            this.words = null;
        }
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

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isSetTimeZone() {
        return this.timeZone != null;
    }

    public void setTimeZoneIsSet(boolean value) {
        if (!value) {
            this.timeZone = null;
        }
    }

    public boolean isInactive() {
        return this.inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        setIsSet(2, true);
    }

    public boolean isSetInactive() {
        return this.__isset_vector[2];
    }

    public void setInactiveIsSet(boolean value) {
        setIsSet(2, value);
    }

    public String getEmphasized() {
        return this.emphasized;
    }

    public void setEmphasized(String emphasized) {
        this.emphasized = emphasized;
    }

    public boolean isSetEmphasized() {
        return this.emphasized != null;
    }

    public void setEmphasizedIsSet(boolean value) {
        if (!value) {
            this.emphasized = null;
        }
    }

    public boolean isIncludeAllReadableWorkspaces() {
        return this.includeAllReadableWorkspaces;
    }

    public void setIncludeAllReadableWorkspaces(boolean includeAllReadableWorkspaces) {
        this.includeAllReadableWorkspaces = includeAllReadableWorkspaces;
        setIsSet(3, true);
    }

    public boolean isSetIncludeAllReadableWorkspaces() {
        return this.__isset_vector[3];
    }

    public void setIncludeAllReadableWorkspacesIsSet(boolean value) {
        setIsSet(3, value);
    }

    public boolean isShowNotesInVelviTra() {
        return this.showNotesInVelviTra;
    }

    public void setShowNotesInVelviTra(boolean showNotesInVelviTra) {
        this.showNotesInVelviTra = showNotesInVelviTra;
        setIsSet(4, true);
    }

    public boolean isSetShowNotesInVelviTra() {
        return this.__isset_vector[4];
    }

    public void setShowNotesInVelviTraIsSet(boolean value) {
        setIsSet(4, value);
    }

    public String getSourceApplication() {
        return this.sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean isSetSourceApplication() {
        return this.sourceApplication != null;
    }

    public void setSourceApplicationIsSet(boolean value) {
        if (!value) {
            this.sourceApplication = null;
        }
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it also change this filter
     * and what write sends.
     */
    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    /**
     * Keeps the caller's array without copying, so later changes to that array show up in this
     * filter.
     */
    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public void setSearchContextBytesIsSet(boolean value) {
        if (!value) {
            this.searchContextBytes = null;
        }
    }

    /**
     * Shared by every primitive setter and by read. The index must be 0 to 4, or the array access
     * throws.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Reads field headers until the stop marker of type 0. Fields that do not arrive keep the
     * values and flags they had before, so reading into a reused filter can mix old and new
     * values.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id that arrives with an unexpected type is skipped rather than
                    // misread, and the field stays as it was.
                    if (field.type == 8) {
                        this.order = iprot.readI32();
                        // A value read from the wire counts as present, just like one given to
                        // setOrder, so the flag is set here too.
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.ascending = iprot.readBool();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.words = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        this.timeZone = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 2) {
                        this.inactive = iprot.readBool();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.emphasized = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        this.includeAllReadableWorkspaces = iprot.readBool();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 2) {
                        this.showNotesInVelviTra = iprot.readBool();
                        setIsSet(4, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.sourceApplication = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 11) {
                        this.searchContextBytes = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids this code does not know are skipped whole, so data that carries extra fields
                // still reads.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Writes only present fields, in id order, and then the stop marker that read looks for. A
     * filter with nothing set writes just that marker.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetOrder()) {
            oprot.writeFieldBegin(ORDER_FIELD_DESC);
            oprot.writeI32(this.order);
            oprot.writeFieldEnd();
        }
        if (isSetAscending()) {
            oprot.writeFieldBegin(ASCENDING_FIELD_DESC);
            oprot.writeBool(this.ascending);
            oprot.writeFieldEnd();
        }
        if (isSetWords()) {
            oprot.writeFieldBegin(WORDS_FIELD_DESC);
            oprot.writeString(this.words);
            oprot.writeFieldEnd();
        }
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (isSetTimeZone()) {
            oprot.writeFieldBegin(TIME_ZONE_FIELD_DESC);
            oprot.writeString(this.timeZone);
            oprot.writeFieldEnd();
        }
        if (isSetInactive()) {
            oprot.writeFieldBegin(INACTIVE_FIELD_DESC);
            oprot.writeBool(this.inactive);
            oprot.writeFieldEnd();
        }
        if (isSetEmphasized()) {
            oprot.writeFieldBegin(EMPHASIZED_FIELD_DESC);
            oprot.writeString(this.emphasized);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeAllReadableWorkspaces()) {
            oprot.writeFieldBegin(INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC);
            oprot.writeBool(this.includeAllReadableWorkspaces);
            oprot.writeFieldEnd();
        }
        if (isSetShowNotesInVelviTra()) {
            oprot.writeFieldBegin(SHOW_NOTES_IN_VELVI_TRA_FIELD_DESC);
            oprot.writeBool(this.showNotesInVelviTra);
            oprot.writeFieldEnd();
        }
        if (isSetSourceApplication()) {
            oprot.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
            oprot.writeString(this.sourceApplication);
            oprot.writeFieldEnd();
        }
        if (isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            // Written as binary under type 11, which matches readBinary in read.
            oprot.writeBinary(this.searchContextBytes);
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
        if (!(other instanceof NoteFilter)) {
            return false;
        }
        NoteFilter that = (NoteFilter) other;
        // Two filters differ if only one has order present. If both have it, the values must
        // match, and if neither has it, the stored values are ignored.
        if (isSetOrder() != that.isSetOrder() || (isSetOrder() && this.order != that.order)) {
            return false;
        }
        if (isSetAscending() != that.isSetAscending() || (isSetAscending() && this.ascending != that.ascending)) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so two absent strings match.
        if (!Objects.equals(this.words, that.words)) {
            return false;
        }
        if (!Objects.equals(this.notebookGuid, that.notebookGuid)) {
            return false;
        }
        if (!Objects.equals(this.timeZone, that.timeZone)) {
            return false;
        }
        if (isSetInactive() != that.isSetInactive() || (isSetInactive() && this.inactive != that.inactive)) {
            return false;
        }
        if (!Objects.equals(this.emphasized, that.emphasized)) {
            return false;
        }
        if (isSetIncludeAllReadableWorkspaces() != that.isSetIncludeAllReadableWorkspaces() || (isSetIncludeAllReadableWorkspaces() && this.includeAllReadableWorkspaces != that.includeAllReadableWorkspaces)) {
            return false;
        }
        if (isSetShowNotesInVelviTra() != that.isSetShowNotesInVelviTra() || (isSetShowNotesInVelviTra() && this.showNotesInVelviTra != that.showNotesInVelviTra)) {
            return false;
        }
        if (!Objects.equals(this.sourceApplication, that.sourceApplication)) {
            return false;
        }
        // Arrays.equals compares contents, so two separate arrays holding the same bytes match,
        // and two nulls match as well.
        if (!Arrays.equals(this.searchContextBytes, that.searchContextBytes)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the first six fields enter the hash, and an absent order or flag counts as 0 or
        // false. Filters that differ only in later fields share a hash. This stays consistent with
        // equals, because every value hashed here is also compared there.
        return Objects.hash(isSetOrder() ? this.order : 0, isSetAscending() && this.ascending, this.words, this.notebookGuid, this.timeZone, isSetInactive() && this.inactive);
    }
}
