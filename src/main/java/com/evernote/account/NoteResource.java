/*
 * Holds one resource record and moves it to and from a Thrift protocol stream. Reference fields
 * (the strings, the three LogFile values and the ResourceAttributes) count as present when
 * non-null. The five primitive fields instead carry a flag in __isset_vector, which their setters
 * raise and which read raises after decoding one. write sends only present fields, in ascending id
 * order, then a stop marker. read accepts fields in any order until it meets that marker. equals
 * compares presence as well as value for the primitives.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A resource (attachment) of a note: its data, recognition and alternate data, mime type and attributes.
 */
public class NoteResource implements Serializable {
    /**
     * Each descriptor pairs a field name with a Thrift type code (11 string, 12 struct, 6 16-bit
     * int, 2 bool, 8 32-bit int) and a numeric id; write uses these objects, while read matches
     * the same ids and codes literally, so a change here must be repeated there. No descriptor or
     * read case exists for id 10.
     */
    private static final TStruct STRUCT_DESC = new TStruct("NoteResource");
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField NOTEGUID_FIELD_DESC = new TField("noteGuid", (byte) 11, (short) 2);
    private static final TField DATA_FIELD_DESC = new TField("data", (byte) 12, (short) 3);
    private static final TField MIME_FIELD_DESC = new TField("mime", (byte) 11, (short) 4);
    private static final TField WIDTH_FIELD_DESC = new TField("width", (byte) 6, (short) 5);
    private static final TField HEIGHT_FIELD_DESC = new TField("height", (byte) 6, (short) 6);
    private static final TField DURATION_FIELD_DESC = new TField("duration", (byte) 6, (short) 7);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", (byte) 2, (short) 8);
    private static final TField RECOGNITION_FIELD_DESC = new TField("recognition", (byte) 12, (short) 9);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", (byte) 12, (short) 11);
    private static final TField UPDATESEQUENCENUM_FIELD_DESC = new TField("updateSequenceNum", (byte) 8, (short) 12);
    private static final TField ALTERNATEDATA_FIELD_DESC = new TField("alternateData", (byte) 12, (short) 13);

    /**
     * Flags for the primitives, by index: 0 width, 1 height, 2 duration, 3 active, 4
     * updateSequenceNum. A primitive cannot be null, so without a flag a stored 0 or false could
     * not be told apart from a field that was never given.
     */
    private boolean[] __isset_vector = new boolean[5];
    private String guid;
    private String noteGuid;
    private LogFile data;
    private String mime;
    private short width;
    private short height;
    private short duration;
    private boolean active;
    private LogFile recognition;
    private com.evernote.edam.type.ResourceAttributes attributes;
    private int updateSequenceNum;
    private LogFile alternateData;

    /**
     * Leaves every reference null and all five flags false, so write on a new instance emits only
     * the struct wrapper and the stop marker.
     */
    public NoteResource() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Presence of a reference field follows nullness alone, so setGuid(null) also marks guid
     * absent and write will omit it.
     */
    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * false clears the value; true does nothing, since presence cannot be claimed without a
     * non-null value to send.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public LogFile getData() {
        return this.data;
    }

    /**
     * The LogFile is stored as given, without a copy made here, so later changes to the caller's
     * object show up in what write sends.
     */
    public void setData(LogFile data) {
        this.data = data;
    }

    public boolean isSetData() {
        return this.data != null;
    }

    /**
     * Like the other reference fields, false nulls the data and true has no effect.
     */
    public void setDataIsSet(boolean value) {
        if (!value) {
            this.data = null;
        }
    }

    public String getMime() {
        return this.mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean isSetMime() {
        return this.mime != null;
    }

    public void setMimeIsSet(boolean value) {
        if (!value) {
            this.mime = null;
        }
    }

    public short getWidth() {
        return this.width;
    }

    /**
     * Raises flag 0 for any value, including 0, so write will send the width; only
     * setWidthIsSet(false) makes it absent again.
     */
    public void setWidth(short width) {
        this.width = width;
        __isset_vector[0] = true;
    }

    public boolean isSetWidth() {
        return __isset_vector[0];
    }

    /**
     * Changes only the flag: after clearing it getWidth still returns the stored short, but write
     * and equals ignore it.
     */
    public void setWidthIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public short getHeight() {
        return this.height;
    }

    /**
     * Flag 1 plays the same role for height as flag 0 does for width.
     */
    public void setHeight(short height) {
        this.height = height;
        __isset_vector[1] = true;
    }

    public boolean isSetHeight() {
        return __isset_vector[1];
    }

    public void setHeightIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public short getDuration() {
        return this.duration;
    }

    /**
     * Flag 2; the parameter is a short, so durations outside -32768..32767 must be narrowed by the
     * caller before they arrive.
     */
    public void setDuration(short duration) {
        this.duration = duration;
        __isset_vector[2] = true;
    }

    public boolean isSetDuration() {
        return __isset_vector[2];
    }

    public void setDurationIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Flag 3 is raised even for false, so setActive(false) makes write send an explicit false
     * instead of leaving the field out.
     */
    public void setActive(boolean active) {
        this.active = active;
        __isset_vector[3] = true;
    }

    public boolean isSetActive() {
        return __isset_vector[3];
    }

    public void setActiveIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public LogFile getRecognition() {
        return this.recognition;
    }

    public void setRecognition(LogFile recognition) {
        this.recognition = recognition;
    }

    public boolean isSetRecognition() {
        return this.recognition != null;
    }

    public void setRecognitionIsSet(boolean value) {
        if (!value) {
            this.recognition = null;
        }
    }

    public com.evernote.edam.type.ResourceAttributes getAttributes() {
        return this.attributes;
    }

    /**
     * Stored as given; a null here is how the attributes are marked absent.
     */
    public void setAttributes(com.evernote.edam.type.ResourceAttributes attributes) {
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

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Flag 4; this value goes out as a 32-bit int (type 8), unlike the 16-bit width, height and
     * duration.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        __isset_vector[4] = true;
    }

    public boolean isSetUpdateSequenceNum() {
        return __isset_vector[4];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public LogFile getAlternateData() {
        return this.alternateData;
    }

    /**
     * A null alternateData is omitted by write, the same as never setting it.
     */
    public void setAlternateData(LogFile alternateData) {
        this.alternateData = alternateData;
    }

    public boolean isSetAlternateData() {
        return this.alternateData != null;
    }

    public void setAlternateDataIsSet(boolean value) {
        if (!value) {
            this.alternateData = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields missing from the input keep whatever value and flag this instance already had,
        // because read never clears anything. A fresh instance is needed to hold exactly what was
        // sent.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type code 0 is the stop marker that write ends with; it carries no usable id, so the
            // loop must leave before the switch.
            if (field.type == 0) {
                break;
            }
            // Dispatch is on id first, then the type code is checked. A known id arriving with
            // another code is skipped, not misread, and the field keeps its earlier state. If an
            // id appears twice, the later occurrence wins.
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
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        // A new LogFile is made before decoding, so data left from an earlier read
                        // is replaced, not merged into.
                        this.data = new LogFile();
                        this.data.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.mime = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 6) {
                        this.width = iprot.readI16();
                        // Without raising flag 0, a width decoded as 0 would look absent and be
                        // dropped on the next write.
                        setWidthIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 6) {
                        this.height = iprot.readI16();
                        setHeightIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 6) {
                        this.duration = iprot.readI16();
                        setDurationIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        // The decoded bool and flag 3 are set together, so a received false stays
                        // present.
                        this.active = iprot.readBool();
                        setActiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 12) {
                        this.recognition = new LogFile();
                        this.recognition.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Id 11 follows id 9 here; an incoming id 10 has no case and falls to default like
                // any unknown id.
                case 11:
                    if (field.type == 12) {
                        this.attributes = new com.evernote.edam.type.ResourceAttributes();
                        this.attributes.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 8) {
                        // Read as a 32-bit int to match type code 8 on the descriptor.
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 12) {
                        this.alternateData = new LogFile();
                        this.alternateData.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped by their type code, so input carrying extra fields can
                // still be read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs for every field, including skipped ones, keeping the protocol's per-field
            // framing balanced.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // A reference field is written only when non-null, so writeString and the nested write
        // calls are never handed null.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTEGUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetData()) {
            oprot.writeFieldBegin(DATA_FIELD_DESC);
            this.data.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetMime()) {
            oprot.writeFieldBegin(MIME_FIELD_DESC);
            oprot.writeString(this.mime);
            oprot.writeFieldEnd();
        }
        // For primitives the flag, not the value, decides: a width of 0 with its flag set is sent,
        // while a width of 500 whose flag was cleared is not.
        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_FIELD_DESC);
            oprot.writeI16(this.width);
            oprot.writeFieldEnd();
        }
        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_FIELD_DESC);
            oprot.writeI16(this.height);
            oprot.writeFieldEnd();
        }
        if (isSetDuration()) {
            oprot.writeFieldBegin(DURATION_FIELD_DESC);
            oprot.writeI16(this.duration);
            oprot.writeFieldEnd();
        }
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD_DESC);
            oprot.writeBool(this.active);
            oprot.writeFieldEnd();
        }
        if (isSetRecognition()) {
            oprot.writeFieldBegin(RECOGNITION_FIELD_DESC);
            this.recognition.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            this.attributes.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATESEQUENCENUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetAlternateData()) {
            oprot.writeFieldBegin(ALTERNATEDATA_FIELD_DESC);
            this.alternateData.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends read's loop; without it the reader would go on asking for
        // field headers.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(other instanceof NoteResource)) {
            return false;
        }
        NoteResource that = (NoteResource) other;
        // Objects.equals counts two nulls as equal, so two instances that both lack a guid match
        // on it.
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.noteGuid, that.noteGuid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.data, that.data)) {
            return false;
        }
        if (!java.util.Objects.equals(this.mime, that.mime)) {
            return false;
        }
        // Presence must match first. Values are compared only when both flags are set, so two
        // instances with width unset but stored shorts of 0 and 7 are still equal.
        if (isSetWidth() != that.isSetWidth() || (isSetWidth() && this.width != that.width)) {
            return false;
        }
        if (isSetHeight() != that.isSetHeight() || (isSetHeight() && this.height != that.height)) {
            return false;
        }
        if (isSetDuration() != that.isSetDuration() || (isSetDuration() && this.duration != that.duration)) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || (isSetActive() && this.active != that.active)) {
            return false;
        }
        if (!java.util.Objects.equals(this.recognition, that.recognition)) {
            return false;
        }
        if (!java.util.Objects.equals(this.attributes, that.attributes)) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || (isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum)) {
            return false;
        }
        if (!java.util.Objects.equals(this.alternateData, that.alternateData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the reference fields feed the hash. Equal instances hash alike even when the stored
        // values of unset primitives differ, and instances that differ only in primitives share a
        // hash.
        return java.util.Objects.hash(this.guid, this.noteGuid, this.data, this.mime, this.recognition, this.attributes);
    }

}
