/*
 * Tells a note request which parts of a note to include, as five optional flags sent over a Thrift
 * protocol. Since a boolean cannot be null, each flag has a slot in a separate set vector, and a
 * flag counts only when its slot is true. The setters, read and write all go through that vector,
 * so a flag set to false is still sent, while a flag never set is left out.
 */
package com.evernote.thrift.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** Which parts of a note a note request returns. */
public class NoteResultSpec implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteResultSpec");
    /**
     * All five fields have wire type 2, the boolean type that readBool and writeBool handle, and
     * ids 1 to 5 in the order of the set slots.
     */
    private static final TField INCLUDE_CONTENT_FIELD_DESC = new TField("includeContent", (byte) 2, (short) 1);
    private static final TField INCLUDE_RESOURCES_DATA_FIELD_DESC = new TField("includeResourcesData", (byte) 2, (short) 2);
    private static final TField INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC = new TField("includeResourcesRecognition", (byte) 2, (short) 3);
    private static final TField INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC = new TField("includeResourcesAlternateData", (byte) 2, (short) 4);
    private static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", (byte) 2, (short) 5);

    /**
     * Slot i belongs to field id i + 1: slot 0 is includeContent, slot 4 is includeSharedNotes.
     * The array length must grow with any new field.
     */
    private boolean[] __isset_vector = new boolean[5];
    private boolean includeContent;
    private boolean includeResourcesData;
    private boolean includeResourcesRecognition;
    private boolean includeResourcesAlternateData;
    private boolean includeSharedNotes;

    public NoteResultSpec() {
    }

    /**
     * Returns the stored value whether or not it is set; a never-set flag reads false, the Java
     * default, so check isSetIncludeContent to tell the two apart.
     */
    public boolean isIncludeContent() {
        return this.includeContent;
    }

    public void setIncludeContent(boolean includeContent) {
        // Marks the flag set even when the value is false; for example setIncludeContent(false)
        // makes write send includeContent as false, which differs from not sending it.
        this.includeContent = includeContent;
        setIsSet(0, true);
    }

    public boolean isSetIncludeContent() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the slot keeps the stored value, but write then omits the field and
     * isSetIncludeContent reports false.
     */
    public void setIncludeContentIsSet(boolean value) {
        setIsSet(0, value);
    }

    public boolean isIncludeResourcesData() {
        return this.includeResourcesData;
    }

    public void setIncludeResourcesData(boolean includeResourcesData) {
        this.includeResourcesData = includeResourcesData;
        setIsSet(1, true);
    }

    public boolean isSetIncludeResourcesData() {
        return this.__isset_vector[1];
    }

    public void setIncludeResourcesDataIsSet(boolean value) {
        setIsSet(1, value);
    }

    public boolean isIncludeResourcesRecognition() {
        return this.includeResourcesRecognition;
    }

    public void setIncludeResourcesRecognition(boolean includeResourcesRecognition) {
        this.includeResourcesRecognition = includeResourcesRecognition;
        setIsSet(2, true);
    }

    public boolean isSetIncludeResourcesRecognition() {
        return this.__isset_vector[2];
    }

    public void setIncludeResourcesRecognitionIsSet(boolean value) {
        setIsSet(2, value);
    }

    public boolean isIncludeResourcesAlternateData() {
        return this.includeResourcesAlternateData;
    }

    public void setIncludeResourcesAlternateData(boolean includeResourcesAlternateData) {
        this.includeResourcesAlternateData = includeResourcesAlternateData;
        setIsSet(3, true);
    }

    public boolean isSetIncludeResourcesAlternateData() {
        return this.__isset_vector[3];
    }

    public void setIncludeResourcesAlternateDataIsSet(boolean value) {
        setIsSet(3, value);
    }

    public boolean isIncludeSharedNotes() {
        return this.includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        setIsSet(4, true);
    }

    public boolean isSetIncludeSharedNotes() {
        return this.__isset_vector[4];
    }

    public void setIncludeSharedNotesIsSet(boolean value) {
        setIsSet(4, value);
    }

    /**
     * The single place the slots change; an index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads field headers until the stop marker of type 0; each known id with the boolean type
        // stores its value and marks its slot, so a flag that arrived counts as set.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A matching id with another type is skipped and leaves both value and slot
                    // untouched.
                    if (field.type == 2) {
                        this.includeContent = iprot.readBool();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.includeResourcesData = iprot.readBool();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.includeResourcesRecognition = iprot.readBool();
                        setIsSet(2, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.includeResourcesAlternateData = iprot.readBool();
                        setIsSet(3, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.includeSharedNotes = iprot.readBool();
                        // Field 5 fills slot 4; the one-off gap between id and slot runs through
                        // all five cases.
                        setIsSet(4, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so a message with extra fields still reads.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // A new spec with nothing set writes just the struct begin, the stop marker and the struct
        // end; with only setIncludeResourcesData(true) called, it writes field 2 alone.
        if (isSetIncludeContent()) {
            oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD_DESC);
            oprot.writeBool(this.includeContent);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResourcesData()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_DATA_FIELD_DESC);
            oprot.writeBool(this.includeResourcesData);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResourcesRecognition()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC);
            oprot.writeBool(this.includeResourcesRecognition);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResourcesAlternateData()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC);
            oprot.writeBool(this.includeResourcesAlternateData);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSharedNotes()) {
            oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeSharedNotes);
            oprot.writeFieldEnd();
        }
        // The stop marker is written even when no field is, so the reader's loop always ends.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
