/*
 * Holds about two dozen optional fields and moves them to and from a Thrift protocol. Thirteen
 * primitive fields (longs, doubles, ints and a boolean) record presence in a shared flag array;
 * strings, the LazyMap and the string map use null for absence instead. read switches on each
 * incoming field id, checks its type code and either stores the value and raises its flag or skips
 * it, while write emits only present fields in ascending id order and then a stop marker. equals
 * checks flags before primitive values and uses null-aware comparison for the rest, and hashCode
 * draws on six of the strings.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Attributes of a note: its reminder, location, source, author, sharing and application data.
 */
public class ReminderSpec implements Serializable {
    /**
     * Struct name handed to writeStructBegin.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ReminderSpec");
    /**
     * The descriptors carry ids 1, 10 to 24 and 26 to 32; no field uses 25. Each type code matches
     * the read and write calls used for that field: 10 with I64, 4 with Double, 11 with String, 8
     * with I32, 2 with Bool.
     */
    private static final TField SUBJECTDATE_FIELD_DESC = new TField("subjectDate", (byte) 10, (short) 1);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", (byte) 4, (short) 10);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", (byte) 4, (short) 11);
    private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", (byte) 4, (short) 12);
    private static final TField AUTHOR_FIELD_DESC = new TField("author", (byte) 11, (short) 13);
    private static final TField SOURCE_FIELD_DESC = new TField("source", (byte) 11, (short) 14);
    private static final TField SOURCEURL_FIELD_DESC = new TField("sourceURL", (byte) 11, (short) 15);
    private static final TField SOURCEAPPLICATION_FIELD_DESC = new TField("sourceApplication", (byte) 11, (short) 16);
    private static final TField SHAREDATE_FIELD_DESC = new TField("shareDate", (byte) 10, (short) 17);
    private static final TField REMINDERORDER_FIELD_DESC = new TField("reminderOrder", (byte) 10, (short) 18);
    private static final TField REMINDERDONETIME_FIELD_DESC = new TField("reminderDoneTime", (byte) 10, (short) 19);
    private static final TField REMINDERTIME_FIELD_DESC = new TField("reminderTime", (byte) 10, (short) 20);
    private static final TField PLACENAME_FIELD_DESC = new TField("placeName", (byte) 11, (short) 21);
    private static final TField CONTENTCLASS_FIELD_DESC = new TField("contentClass", (byte) 11, (short) 22);
    /**
     * Type 12 marks a nested struct, read and written through applicationData's own read and write
     * methods.
     */
    private static final TField APPLICATIONDATA_FIELD_DESC = new TField("applicationData", (byte) 12, (short) 23);
    private static final TField LASTEDITEDBY_FIELD_DESC = new TField("lastEditedBy", (byte) 11, (short) 24);
    /**
     * Type 13 marks a map; write declares string keys and string values for it.
     */
    private static final TField CLASSIFICATIONS_FIELD_DESC = new TField("classifications", (byte) 13, (short) 26);
    private static final TField CREATORID_FIELD_DESC = new TField("creatorId", (byte) 8, (short) 27);
    private static final TField LASTEDITORID_FIELD_DESC = new TField("lastEditorId", (byte) 8, (short) 28);
    private static final TField SHAREDWITHBUSINESS_FIELD_DESC = new TField("sharedWithBusiness", (byte) 2, (short) 29);
    private static final TField CONFLICTSOURCENOTEGUID_FIELD_DESC = new TField("conflictSourceNoteGuid", (byte) 11, (short) 30);
    private static final TField NOTETITLEQUALITY_FIELD_DESC = new TField("noteTitleQuality", (byte) 8, (short) 31);
    private static final TField FORMERSERVICELEVEL_FIELD_DESC = new TField("formerServiceLevel", (byte) 8, (short) 32);

    /**
     * Flag indexes count only the primitive fields, in declaration order: 0 subjectDate, 1
     * latitude, 2 longitude, 3 altitude, 4 shareDate, 5 reminderOrder, 6 reminderDoneTime, 7
     * reminderTime, 8 creatorId, 9 lastEditorId, 10 sharedWithBusiness, 11 noteTitleQuality, 12
     * formerServiceLevel. An index is not the wire id; shareDate is index 4 but id 17.
     */
    private boolean[] __isset_vector = new boolean[13];
    private long subjectDate;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * String fields have no flag; null means unset, and any non-null value, even an empty one, is
     * written.
     */
    private String author;
    private String source;
    private String sourceURL;
    private String sourceApplication;
    private long shareDate;
    private long reminderOrder;
    private long reminderDoneTime;
    private long reminderTime;
    private String placeName;
    private String contentClass;
    /**
     * Read by creating a fresh LazyMap and letting it consume the nested struct.
     */
    private com.evernote.edam.type.LazyMap applicationData;
    private String lastEditedBy;
    /**
     * Stored and returned by reference; setClassifications keeps the caller's map itself, so later
     * changes the caller makes to it show up here and in the next write.
     */
    private Map<String, String> classifications;
    private int creatorId;
    private int lastEditorId;
    private boolean sharedWithBusiness;
    private String conflictSourceNoteGuid;
    private int noteTitleQuality;
    private int formerServiceLevel;

    public ReminderSpec() {
    }

    public long getSubjectDate() {
        return this.subjectDate;
    }

    /**
     * Raises flag 0, so a value of 0 is still written and still compared.
     */
    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
        __isset_vector[0] = true;
    }

    public boolean isSetSubjectDate() {
        return __isset_vector[0];
    }

    /**
     * Clearing drops only the flag; the stored long stays, but write skips it and equals ignores
     * it.
     */
    public void setSubjectDateIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Flag index 1 for wire id 10; a latitude of 0.0 set through here still counts as present.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        __isset_vector[1] = true;
    }

    public boolean isSetLatitude() {
        return __isset_vector[1];
    }

    public void setLatitudeIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        __isset_vector[2] = true;
    }

    public boolean isSetLongitude() {
        return __isset_vector[2];
    }

    public void setLongitudeIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        __isset_vector[3] = true;
    }

    public boolean isSetAltitude() {
        return __isset_vector[3];
    }

    public void setAltitudeIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Presence is simply a non-null author.
     */
    public boolean isSetAuthor() {
        return this.author != null;
    }

    /**
     * true does nothing; only assigning a non-null value makes the field set.
     */
    public void setAuthorIsSet(boolean value) {
        if (!value) {
            this.author = null;
        }
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public String getSourceURL() {
        return this.sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return this.sourceURL != null;
    }

    public void setSourceURLIsSet(boolean value) {
        if (!value) {
            this.sourceURL = null;
        }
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

    public long getShareDate() {
        return this.shareDate;
    }

    public void setShareDate(long shareDate) {
        this.shareDate = shareDate;
        // Flag index 4 belongs to wire id 17; the four strings in between take no flag slot.
        __isset_vector[4] = true;
    }

    public boolean isSetShareDate() {
        return __isset_vector[4];
    }

    public void setShareDateIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public long getReminderOrder() {
        return this.reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
        __isset_vector[5] = true;
    }

    public boolean isSetReminderOrder() {
        return __isset_vector[5];
    }

    public void setReminderOrderIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public long getReminderDoneTime() {
        return this.reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
        __isset_vector[6] = true;
    }

    public boolean isSetReminderDoneTime() {
        return __isset_vector[6];
    }

    public void setReminderDoneTimeIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public long getReminderTime() {
        return this.reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
        // Flag index 7 for wire id 20, the last of the four long fields that share this pattern.
        __isset_vector[7] = true;
    }

    public boolean isSetReminderTime() {
        return __isset_vector[7];
    }

    public void setReminderTimeIsSet(boolean value) {
        __isset_vector[7] = value;
    }

    public String getPlaceName() {
        return this.placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean isSetPlaceName() {
        return this.placeName != null;
    }

    public void setPlaceNameIsSet(boolean value) {
        if (!value) {
            this.placeName = null;
        }
    }

    public String getContentClass() {
        return this.contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean isSetContentClass() {
        return this.contentClass != null;
    }

    public void setContentClassIsSet(boolean value) {
        if (!value) {
            this.contentClass = null;
        }
    }

    public com.evernote.edam.type.LazyMap getApplicationData() {
        return this.applicationData;
    }

    public void setApplicationData(com.evernote.edam.type.LazyMap applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return this.applicationData != null;
    }

    public void setApplicationDataIsSet(boolean value) {
        if (!value) {
            // Dropping the reference is the only way to unset applicationData, after which write
            // omits field 23.
            this.applicationData = null;
        }
    }

    public String getLastEditedBy() {
        return this.lastEditedBy;
    }

    public void setLastEditedBy(String lastEditedBy) {
        this.lastEditedBy = lastEditedBy;
    }

    public boolean isSetLastEditedBy() {
        return this.lastEditedBy != null;
    }

    public void setLastEditedByIsSet(boolean value) {
        if (!value) {
            this.lastEditedBy = null;
        }
    }

    public Map<String, String> getClassifications() {
        return this.classifications;
    }

    /**
     * Passing null unsets; an empty map still counts as set and is written with zero entries.
     */
    public void setClassifications(Map<String, String> classifications) {
        this.classifications = classifications;
    }

    public boolean isSetClassifications() {
        return this.classifications != null;
    }

    public void setClassificationsIsSet(boolean value) {
        if (!value) {
            this.classifications = null;
        }
    }

    /**
     * Creates a HashMap on first use, so on an unset object putToClassifications("a", "b") leaves
     * a one-entry map and isSetClassifications true. A repeated key replaces the earlier value.
     */
    public void putToClassifications(String key, String val) {
        if (this.classifications == null) {
            this.classifications = new HashMap<>();
        }
        this.classifications.put(key, val);
    }

    public int getCreatorId() {
        return this.creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
        // Flag index 8 for wire id 27; the indexes after 7 continue past the string, LazyMap and
        // map fields.
        __isset_vector[8] = true;
    }

    public boolean isSetCreatorId() {
        return __isset_vector[8];
    }

    public void setCreatorIdIsSet(boolean value) {
        __isset_vector[8] = value;
    }

    public int getLastEditorId() {
        return this.lastEditorId;
    }

    public void setLastEditorId(int lastEditorId) {
        this.lastEditorId = lastEditorId;
        __isset_vector[9] = true;
    }

    public boolean isSetLastEditorId() {
        return __isset_vector[9];
    }

    public void setLastEditorIdIsSet(boolean value) {
        __isset_vector[9] = value;
    }

    public boolean isSharedWithBusiness() {
        return this.sharedWithBusiness;
    }

    public void setSharedWithBusiness(boolean sharedWithBusiness) {
        this.sharedWithBusiness = sharedWithBusiness;
        // Flag index 10 for wire id 29; setting false still marks the field present.
        __isset_vector[10] = true;
    }

    public boolean isSetSharedWithBusiness() {
        return __isset_vector[10];
    }

    public void setSharedWithBusinessIsSet(boolean value) {
        __isset_vector[10] = value;
    }

    public String getConflictSourceNoteGuid() {
        return this.conflictSourceNoteGuid;
    }

    public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
        this.conflictSourceNoteGuid = conflictSourceNoteGuid;
    }

    public boolean isSetConflictSourceNoteGuid() {
        return this.conflictSourceNoteGuid != null;
    }

    public void setConflictSourceNoteGuidIsSet(boolean value) {
        if (!value) {
            this.conflictSourceNoteGuid = null;
        }
    }

    public int getNoteTitleQuality() {
        return this.noteTitleQuality;
    }

    public void setNoteTitleQuality(int noteTitleQuality) {
        this.noteTitleQuality = noteTitleQuality;
        __isset_vector[11] = true;
    }

    public boolean isSetNoteTitleQuality() {
        return __isset_vector[11];
    }

    public void setNoteTitleQualityIsSet(boolean value) {
        __isset_vector[11] = value;
    }

    public int getFormerServiceLevel() {
        return this.formerServiceLevel;
    }

    public void setFormerServiceLevel(int formerServiceLevel) {
        this.formerServiceLevel = formerServiceLevel;
        // Flag index 12, the last slot; the array is sized 13 to hold it.
        __isset_vector[12] = true;
    }

    public boolean isSetFormerServiceLevel() {
        return __isset_vector[12];
    }

    public void setFormerServiceLevelIsSet(boolean value) {
        __isset_vector[12] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Nothing is reset before reading, so fields missing from the input keep this object's
        // existing values and flags.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker and the only way out of the loop.
            if (field.type == 0) {
                break;
            }
            // Dispatch is by id, so wire order does not matter and a repeated id overwrites the
            // earlier value.
            switch (field.id) {
                case 1:
                    if (field.type == 10) {
                        // Stored directly and then flagged, which has the same effect as
                        // setSubjectDate.
                        this.subjectDate = iprot.readI64();
                        setSubjectDateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    // Type 4 is checked before readDouble; a latitude sent with any other type is
                    // skipped and leaves the current value and flag untouched.
                    if (field.type == 4) {
                        this.latitude = iprot.readDouble();
                        setLatitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 4) {
                        this.longitude = iprot.readDouble();
                        setLongitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 4) {
                        this.altitude = iprot.readDouble();
                        setAltitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 11) {
                        // Strings need no flag call, because the non-null result itself marks the
                        // field set.
                        this.author = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == 11) {
                        this.source = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == 11) {
                        this.sourceURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == 11) {
                        this.sourceApplication = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == 10) {
                        this.shareDate = iprot.readI64();
                        setShareDateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 18:
                    if (field.type == 10) {
                        this.reminderOrder = iprot.readI64();
                        setReminderOrderIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 19:
                    if (field.type == 10) {
                        this.reminderDoneTime = iprot.readI64();
                        setReminderDoneTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 20:
                    if (field.type == 10) {
                        this.reminderTime = iprot.readI64();
                        setReminderTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 21:
                    if (field.type == 11) {
                        this.placeName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 22:
                    if (field.type == 11) {
                        this.contentClass = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 23:
                    if (field.type == 12) {
                        // A new LazyMap replaces any earlier one. Its read consumes the nested
                        // struct up to the nested stop marker, so the outer loop resumes at the
                        // next outer field.
                        this.applicationData = new com.evernote.edam.type.LazyMap();
                        this.applicationData.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 24:
                    if (field.type == 11) {
                        this.lastEditedBy = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 26:
                    if (field.type == 13) {
                        // The map header carries the entry count that bounds the loop below.
                        TMap map_ = iprot.readMapBegin();
                        // The initial capacity is twice the count; for example, a header with size
                        // 3 gives a HashMap built for 6 before three key and value pairs are read.
                        this.classifications = new HashMap<String, String>(2 * map_.size);
                        for (int i_ = 0; i_ < map_.size; ++i_) {
                            String k_;
                            String v_;
                            k_ = iprot.readString();
                            v_ = iprot.readString();
                            // Each entry is read as a key string then a value string; if a key
                            // repeats, the later value wins.
                            this.classifications.put(k_, v_);
                        }
                        // Pairs with readMapBegin so the protocol leaves the map before
                        // readFieldEnd.
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 27:
                    if (field.type == 8) {
                        // Flag index 8 is raised for wire id 27.
                        this.creatorId = iprot.readI32();
                        setCreatorIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 28:
                    if (field.type == 8) {
                        this.lastEditorId = iprot.readI32();
                        setLastEditorIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 29:
                    if (field.type == 2) {
                        this.sharedWithBusiness = iprot.readBool();
                        setSharedWithBusinessIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 30:
                    if (field.type == 11) {
                        // As with the other strings, no flag is needed; the non-null value makes
                        // conflictSourceNoteGuid set.
                        this.conflictSourceNoteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 31:
                    if (field.type == 8) {
                        this.noteTitleQuality = iprot.readI32();
                        setNoteTitleQualityIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 32:
                    if (field.type == 8) {
                        this.formerServiceLevel = iprot.readI32();
                        setFormerServiceLevelIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Catches id 25 and any other id not listed, skipping its whole value so that
                // later fields still parse.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Fields go out in ascending id order and only when set. For example, an object with only
     * reminderTime and placeName set writes id 20, then id 21, then the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetSubjectDate()) {
            oprot.writeFieldBegin(SUBJECTDATE_FIELD_DESC);
            oprot.writeI64(this.subjectDate);
            oprot.writeFieldEnd();
        }
        if (isSetLatitude()) {
            oprot.writeFieldBegin(LATITUDE_FIELD_DESC);
            oprot.writeDouble(this.latitude);
            oprot.writeFieldEnd();
        }
        if (isSetLongitude()) {
            oprot.writeFieldBegin(LONGITUDE_FIELD_DESC);
            oprot.writeDouble(this.longitude);
            oprot.writeFieldEnd();
        }
        if (isSetAltitude()) {
            oprot.writeFieldBegin(ALTITUDE_FIELD_DESC);
            oprot.writeDouble(this.altitude);
            oprot.writeFieldEnd();
        }
        if (isSetAuthor()) {
            oprot.writeFieldBegin(AUTHOR_FIELD_DESC);
            oprot.writeString(this.author);
            oprot.writeFieldEnd();
        }
        if (isSetSource()) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            oprot.writeString(this.source);
            oprot.writeFieldEnd();
        }
        if (isSetSourceURL()) {
            oprot.writeFieldBegin(SOURCEURL_FIELD_DESC);
            oprot.writeString(this.sourceURL);
            oprot.writeFieldEnd();
        }
        if (isSetSourceApplication()) {
            oprot.writeFieldBegin(SOURCEAPPLICATION_FIELD_DESC);
            oprot.writeString(this.sourceApplication);
            oprot.writeFieldEnd();
        }
        if (isSetShareDate()) {
            oprot.writeFieldBegin(SHAREDATE_FIELD_DESC);
            oprot.writeI64(this.shareDate);
            oprot.writeFieldEnd();
        }
        if (isSetReminderOrder()) {
            oprot.writeFieldBegin(REMINDERORDER_FIELD_DESC);
            oprot.writeI64(this.reminderOrder);
            oprot.writeFieldEnd();
        }
        if (isSetReminderDoneTime()) {
            oprot.writeFieldBegin(REMINDERDONETIME_FIELD_DESC);
            oprot.writeI64(this.reminderDoneTime);
            oprot.writeFieldEnd();
        }
        if (isSetReminderTime()) {
            oprot.writeFieldBegin(REMINDERTIME_FIELD_DESC);
            oprot.writeI64(this.reminderTime);
            oprot.writeFieldEnd();
        }
        if (isSetPlaceName()) {
            oprot.writeFieldBegin(PLACENAME_FIELD_DESC);
            oprot.writeString(this.placeName);
            oprot.writeFieldEnd();
        }
        if (isSetContentClass()) {
            oprot.writeFieldBegin(CONTENTCLASS_FIELD_DESC);
            oprot.writeString(this.contentClass);
            oprot.writeFieldEnd();
        }
        if (isSetApplicationData()) {
            oprot.writeFieldBegin(APPLICATIONDATA_FIELD_DESC);
            // The nested struct writes its own begin, fields and stop between this field's begin
            // and end.
            this.applicationData.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetLastEditedBy()) {
            oprot.writeFieldBegin(LASTEDITEDBY_FIELD_DESC);
            oprot.writeString(this.lastEditedBy);
            oprot.writeFieldEnd();
        }
        if (isSetClassifications()) {
            oprot.writeFieldBegin(CLASSIFICATIONS_FIELD_DESC);
            // The header declares string keys and values (type 11) and the current entry count.
            // HashMap iteration order is arbitrary, so entry order on the wire can vary, and read
            // does not depend on it.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.classifications.size()));
            for (Map.Entry<String, String> e_ : this.classifications.entrySet()) {
                oprot.writeString(e_.getKey());
                oprot.writeString(e_.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (isSetCreatorId()) {
            oprot.writeFieldBegin(CREATORID_FIELD_DESC);
            oprot.writeI32(this.creatorId);
            oprot.writeFieldEnd();
        }
        if (isSetLastEditorId()) {
            oprot.writeFieldBegin(LASTEDITORID_FIELD_DESC);
            oprot.writeI32(this.lastEditorId);
            oprot.writeFieldEnd();
        }
        if (isSetSharedWithBusiness()) {
            oprot.writeFieldBegin(SHAREDWITHBUSINESS_FIELD_DESC);
            oprot.writeBool(this.sharedWithBusiness);
            oprot.writeFieldEnd();
        }
        if (isSetConflictSourceNoteGuid()) {
            oprot.writeFieldBegin(CONFLICTSOURCENOTEGUID_FIELD_DESC);
            oprot.writeString(this.conflictSourceNoteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetNoteTitleQuality()) {
            oprot.writeFieldBegin(NOTETITLEQUALITY_FIELD_DESC);
            oprot.writeI32(this.noteTitleQuality);
            oprot.writeFieldEnd();
        }
        if (isSetFormerServiceLevel()) {
            oprot.writeFieldBegin(FORMERSERVICELEVEL_FIELD_DESC);
            oprot.writeI32(this.formerServiceLevel);
            oprot.writeFieldEnd();
        }
        // The stop marker that ends the reader's loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReminderSpec)) {
            return false;
        }
        ReminderSpec that = (ReminderSpec) other;
        // Presence first, then the value only when both are set, so objects whose cleared flags
        // hide different stored values still compare equal.
        if (isSetSubjectDate() != that.isSetSubjectDate() || (isSetSubjectDate() && this.subjectDate != that.subjectDate)) {
            return false;
        }
        // Doubles are compared with !=, so for example 0.0 and -0.0 count as the same latitude.
        if (isSetLatitude() != that.isSetLatitude() || (isSetLatitude() && this.latitude != that.latitude)) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || (isSetLongitude() && this.longitude != that.longitude)) {
            return false;
        }
        if (isSetAltitude() != that.isSetAltitude() || (isSetAltitude() && this.altitude != that.altitude)) {
            return false;
        }
        // Null-aware comparison: two null authors are equal, and a null author never equals a
        // non-null one.
        if (!java.util.Objects.equals(this.author, that.author)) {
            return false;
        }
        if (!java.util.Objects.equals(this.source, that.source)) {
            return false;
        }
        if (!java.util.Objects.equals(this.sourceURL, that.sourceURL)) {
            return false;
        }
        if (!java.util.Objects.equals(this.sourceApplication, that.sourceApplication)) {
            return false;
        }
        if (isSetShareDate() != that.isSetShareDate() || (isSetShareDate() && this.shareDate != that.shareDate)) {
            return false;
        }
        if (isSetReminderOrder() != that.isSetReminderOrder() || (isSetReminderOrder() && this.reminderOrder != that.reminderOrder)) {
            return false;
        }
        if (isSetReminderDoneTime() != that.isSetReminderDoneTime() || (isSetReminderDoneTime() && this.reminderDoneTime != that.reminderDoneTime)) {
            return false;
        }
        if (isSetReminderTime() != that.isSetReminderTime() || (isSetReminderTime() && this.reminderTime != that.reminderTime)) {
            return false;
        }
        if (!java.util.Objects.equals(this.placeName, that.placeName)) {
            return false;
        }
        if (!java.util.Objects.equals(this.contentClass, that.contentClass)) {
            return false;
        }
        // Null on both sides is equal; otherwise the LazyMap's own equals decides.
        if (!java.util.Objects.equals(this.applicationData, that.applicationData)) {
            return false;
        }
        if (!java.util.Objects.equals(this.lastEditedBy, that.lastEditedBy)) {
            return false;
        }
        // Map equality compares entries, not iteration order, so maps filled in different orders
        // still match.
        if (!java.util.Objects.equals(this.classifications, that.classifications)) {
            return false;
        }
        if (isSetCreatorId() != that.isSetCreatorId() || (isSetCreatorId() && this.creatorId != that.creatorId)) {
            return false;
        }
        if (isSetLastEditorId() != that.isSetLastEditorId() || (isSetLastEditorId() && this.lastEditorId != that.lastEditorId)) {
            return false;
        }
        if (isSetSharedWithBusiness() != that.isSetSharedWithBusiness() || (isSetSharedWithBusiness() && this.sharedWithBusiness != that.sharedWithBusiness)) {
            return false;
        }
        if (!java.util.Objects.equals(this.conflictSourceNoteGuid, that.conflictSourceNoteGuid)) {
            return false;
        }
        if (isSetNoteTitleQuality() != that.isSetNoteTitleQuality() || (isSetNoteTitleQuality() && this.noteTitleQuality != that.noteTitleQuality)) {
            return false;
        }
        if (isSetFormerServiceLevel() != that.isSetFormerServiceLevel() || (isSetFormerServiceLevel() && this.formerServiceLevel != that.formerServiceLevel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes six of the strings only; lastEditedBy, conflictSourceNoteGuid, the two maps and
        // all primitives are left out. This stays consistent with equals, because equal objects
        // have equal values for these six strings.
        return java.util.Objects.hash(this.author, this.source, this.sourceURL, this.sourceApplication, this.placeName, this.contentClass);
    }

}
