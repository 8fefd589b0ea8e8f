/*
 * Carries one search log entry as eight optional Thrift fields and converts it to and from a
 * protocol. Presence is tracked in two ways. The reference fields (query, filter, scope and
 * selected note guid) count as set when non-null. The four numeric fields keep a flag in
 * __isset_vector, which their setters raise and their setXIsSet methods can clear. read fills
 * whichever fields the stream carries and leaves the others untouched; write emits only set
 * fields, in id order from 1 to 8, then the stop marker.
 */
package com.evernote.sharing2;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/**
 * What the search log records of one search: the query, its filter and scope, when it ran, how
 * many notes it found and which one the user picked.
 */
public class SearchRecord implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("SearchRecord");
    private static final TField USER_QUERY_FIELD_DESC = new TField("userQuery", TType.STRING, (short) 1);
    private static final TField NOTE_FILTER_FIELD_DESC = new TField("noteFilter", TType.STRUCT, (short) 2);
    private static final TField SEARCH_SCOPE_FIELD_DESC = new TField("searchScope", TType.I32, (short) 3);
    private static final TField SEARCH_TIME_FIELD_DESC = new TField("searchTime", TType.I64, (short) 4);
    private static final TField NOTE_COUNT_FIELD_DESC = new TField("noteCount", TType.I32, (short) 5);
    private static final TField SELECT_TIME_FIELD_DESC = new TField("selectTime", TType.I64, (short) 6);
    private static final TField SELECTED_NOTE_GUID_FIELD_DESC = new TField("selectedNoteGUID", TType.STRING, (short) 7);
    private static final TField NOTE_RANK_FIELD_DESC = new TField("noteRank", TType.I32, (short) 8);

    /**
     * Flags for the numeric fields, by index: 0 searchTime, 1 noteCount, 2 selectTime, 3 noteRank;
     * a primitive cannot be null, so without its flag a zero could not be told from an absent
     * field.
     */
    private boolean[] __isset_vector = new boolean[4];
    private String userQuery;
    /**
     * A nested NoteFilter struct, read and written by its own methods between this struct's field
     * begin and field end.
     */
    private NoteFilter noteFilter;
    /**
     * Sent on the wire as the I32 returned by getValue, and rebuilt on read with
     * UserType.findByValue.
     */
    private UserType searchScope;
    private long searchTime;
    private int noteCount;
    private long selectTime;
    private String selectedNoteGUID;
    private int noteRank;

    public SearchRecord() {
    }

    public String getUserQuery() {
        return this.userQuery;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }

    public boolean isSetUserQuery() {
        return this.userQuery != null;
    }

    /**
     * Only false acts; true cannot make a null query present, since presence here is the non-null
     * check.
     */
    public void setUserQueryIsSet(boolean value) {
        if (!value) {
            this.userQuery = null;
        }
    }

    public NoteFilter getNoteFilter() {
        return this.noteFilter;
    }

    public void setNoteFilter(NoteFilter noteFilter) {
        this.noteFilter = noteFilter;
    }

    public boolean isSetNoteFilter() {
        return this.noteFilter != null;
    }

    public void setNoteFilterIsSet(boolean value) {
        if (!value) {
            this.noteFilter = null;
        }
    }

    public UserType getSearchScope() {
        return this.searchScope;
    }

    public void setSearchScope(UserType searchScope) {
        this.searchScope = searchScope;
    }

    public boolean isSetSearchScope() {
        return this.searchScope != null;
    }

    public void setSearchScopeIsSet(boolean value) {
        if (!value) {
            this.searchScope = null;
        }
    }

    public long getSearchTime() {
        return this.searchTime;
    }

    /**
     * Setting the value also raises flag 0, so a time of 0 set here is still written; for example,
     * setSearchTime(0) followed by write emits field 4 with 0.
     */
    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
        setIsSet(0, true);
    }

    public boolean isSetSearchTime() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag keeps the stored value, so getSearchTime still returns it but write leaves
     * field 4 out.
     */
    public void setSearchTimeIsSet(boolean value) {
        setIsSet(0, value);
    }

    public int getNoteCount() {
        return this.noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
        setIsSet(1, true);
    }

    public boolean isSetNoteCount() {
        return this.__isset_vector[1];
    }

    public void setNoteCountIsSet(boolean value) {
        setIsSet(1, value);
    }

    public long getSelectTime() {
        return this.selectTime;
    }

    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
        setIsSet(2, true);
    }

    public boolean isSetSelectTime() {
        return this.__isset_vector[2];
    }

    public void setSelectTimeIsSet(boolean value) {
        setIsSet(2, value);
    }

    public String getSelectedNoteGUID() {
        return this.selectedNoteGUID;
    }

    public void setSelectedNoteGUID(String selectedNoteGUID) {
        this.selectedNoteGUID = selectedNoteGUID;
    }

    public boolean isSetSelectedNoteGUID() {
        return this.selectedNoteGUID != null;
    }

    public void setSelectedNoteGUIDIsSet(boolean value) {
        if (!value) {
            this.selectedNoteGUID = null;
        }
    }

    public int getNoteRank() {
        return this.noteRank;
    }

    public void setNoteRank(int noteRank) {
        this.noteRank = noteRank;
        setIsSet(3, true);
    }

    public boolean isSetNoteRank() {
        return this.__isset_vector[3];
    }

    public void setNoteRankIsSet(boolean value) {
        setIsSet(3, value);
    }

    /**
     * Shared by every numeric field; the index must be 0 to 3, the length of the flag array.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Reads field headers until the stop marker; fields missing from the stream keep whatever this
     * object held before, so reading into a fresh instance gives a record with only the streamed
     * fields.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.userQuery = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A fresh NoteFilter is made for each field 2 read, replacing any earlier
                        // one rather than merging into it.
                        this.noteFilter = new NoteFilter();
                        this.noteFilter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // Whatever findByValue returns for the number read is stored as it is, and
                        // isSetSearchScope then depends only on whether that result is non-null.
                        this.searchScope = UserType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.searchTime = iprot.readI64();
                        // The flag is raised only after a successful read of the right type, so a
                        // mistyped field 4 is skipped and leaves both value and flag as they were.
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.noteCount = iprot.readI32();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.selectTime = iprot.readI64();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.selectedNoteGUID = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I32) {
                        this.noteRank = iprot.readI32();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped by their type, so fields this class does not know do not
                // break the parse.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each field ends with readFieldEnd before the next header is read, matching the
            // writeFieldEnd that follows every value in write.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetUserQuery()) {
            oprot.writeFieldBegin(USER_QUERY_FIELD_DESC);
            oprot.writeString(this.userQuery);
            oprot.writeFieldEnd();
        }
        if (isSetNoteFilter()) {
            oprot.writeFieldBegin(NOTE_FILTER_FIELD_DESC);
            this.noteFilter.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetSearchScope()) {
            oprot.writeFieldBegin(SEARCH_SCOPE_FIELD_DESC);
            // The scope is non-null here, as isSetSearchScope has just checked.
            oprot.writeI32(this.searchScope.getValue());
            oprot.writeFieldEnd();
        }
        // From here on, fields are written according to their flags, not their values: a noteCount
        // set to 0 is sent, while one whose flag was cleared is left out even if it still holds 7.
        if (isSetSearchTime()) {
            oprot.writeFieldBegin(SEARCH_TIME_FIELD_DESC);
            oprot.writeI64(this.searchTime);
            oprot.writeFieldEnd();
        }
        if (isSetNoteCount()) {
            oprot.writeFieldBegin(NOTE_COUNT_FIELD_DESC);
            oprot.writeI32(this.noteCount);
            oprot.writeFieldEnd();
        }
        if (isSetSelectTime()) {
            oprot.writeFieldBegin(SELECT_TIME_FIELD_DESC);
            oprot.writeI64(this.selectTime);
            oprot.writeFieldEnd();
        }
        if (isSetSelectedNoteGUID()) {
            oprot.writeFieldBegin(SELECTED_NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.selectedNoteGUID);
            oprot.writeFieldEnd();
        }
        if (isSetNoteRank()) {
            oprot.writeFieldBegin(NOTE_RANK_FIELD_DESC);
            oprot.writeI32(this.noteRank);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct even when no field was set, so an empty record is still
        // well formed on the wire.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
