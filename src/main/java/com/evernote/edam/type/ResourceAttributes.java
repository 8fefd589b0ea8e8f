/*
 * Holds twelve optional attributes of a resource and serializes them as Thrift fields 1 to 12.
 * They run from a source URL and timestamp through location, camera, file name and two flags to a
 * nested LazyMap of application data. The six primitive fields can't be null, so a boolean array
 * records which of them are set, while the six reference fields count as set when non-null.
 * Setters of primitive fields mark them set, read marks what it parses, and write emits only set
 * fields in id order. equals compares primitive values only when both sides have them set.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Attributes of a resource: where it came from, when, where and what it is.
 */
public class ResourceAttributes implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ResourceAttributes");
    private static final TField SOURCEURL_FIELD_DESC = new TField("sourceURL", (byte) 11, (short) 1);
    /**
     * Each descriptor pairs a field id with its Thrift type, here 10 for a 64-bit integer; the
     * case labels and type checks in read must agree with these pairs.
     */
    private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", (byte) 10, (short) 2);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", (byte) 4, (short) 3);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", (byte) 4, (short) 4);
    private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", (byte) 4, (short) 5);
    private static final TField CAMERAMAKE_FIELD_DESC = new TField("cameraMake", (byte) 11, (short) 6);
    private static final TField CAMERAMODEL_FIELD_DESC = new TField("cameraModel", (byte) 11, (short) 7);
    private static final TField CLIENTWILLINDEX_FIELD_DESC = new TField("clientWillIndex", (byte) 2, (short) 8);
    private static final TField RECOTYPE_FIELD_DESC = new TField("recoType", (byte) 11, (short) 9);
    private static final TField FILENAME_FIELD_DESC = new TField("fileName", (byte) 11, (short) 10);
    private static final TField ATTACHMENT_FIELD_DESC = new TField("attachment", (byte) 2, (short) 11);
    /**
     * Type 12 marks a nested struct, which read fills by handing the stream to a new LazyMap.
     */
    private static final TField APPLICATIONDATA_FIELD_DESC = new TField("applicationData", (byte) 12, (short) 12);

    /**
     * Set flags for the primitive fields: 0 timestamp, 1 latitude, 2 longitude, 3 altitude, 4
     * clientWillIndex, 5 attachment. All start false, so a new object has none of them set, even
     * though their values read as 0, 0.0 or false.
     */
    private boolean[] __isset_vector = new boolean[6];
    private String sourceURL;
    private long timestamp;
    private double latitude;
    private double longitude;
    private double altitude;
    private String cameraMake;
    private String cameraModel;
    private boolean clientWillIndex;
    private String recoType;
    private String fileName;
    private boolean attachment;
    private LazyMap applicationData;

    public ResourceAttributes() {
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

    /**
     * Returns 0 when the timestamp was never set; only isSetTimestamp tells that apart from a real
     * 0.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Marking the flag here is what lets write send the value; assigning the field alone would
        // leave it unsent.
        __isset_vector[0] = true;
    }

    public boolean isSetTimestamp() {
        return __isset_vector[0];
    }

    /**
     * Changes only the flag. false keeps the stored value but makes write omit it and equals
     * ignore it; true marks whatever value is stored, which is 0 on a fresh object.
     */
    public void setTimestampIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Latitude, longitude and altitude each follow the timestamp's pattern, with flags 1, 2 and 3.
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

    public String getCameraMake() {
        return this.cameraMake;
    }

    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public boolean isSetCameraMake() {
        return this.cameraMake != null;
    }

    /**
     * For reference fields only false acts, clearing the value; true leaves a null field unset.
     */
    public void setCameraMakeIsSet(boolean value) {
        if (!value) {
            this.cameraMake = null;
        }
    }

    public String getCameraModel() {
        return this.cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public boolean isSetCameraModel() {
        return this.cameraModel != null;
    }

    public void setCameraModelIsSet(boolean value) {
        if (!value) {
            this.cameraModel = null;
        }
    }

    public boolean isClientWillIndex() {
        return this.clientWillIndex;
    }

    /**
     * Flag 4. As with the other primitives, a false set through this setter still counts as set
     * and is written.
     */
    public void setClientWillIndex(boolean clientWillIndex) {
        this.clientWillIndex = clientWillIndex;
        __isset_vector[4] = true;
    }

    public boolean isSetClientWillIndex() {
        // Reads flag 4 only; isClientWillIndex still answers false when this is false.
        return __isset_vector[4];
    }

    public void setClientWillIndexIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public String getRecoType() {
        return this.recoType;
    }

    public void setRecoType(String recoType) {
        this.recoType = recoType;
    }

    public boolean isSetRecoType() {
        return this.recoType != null;
    }

    public void setRecoTypeIsSet(boolean value) {
        if (!value) {
            this.recoType = null;
        }
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSetFileName() {
        return this.fileName != null;
    }

    public void setFileNameIsSet(boolean value) {
        if (!value) {
            this.fileName = null;
        }
    }

    public boolean isAttachment() {
        return this.attachment;
    }

    /**
     * Flag 5. Setting false here marks the field set, unlike a fresh object, where attachment is
     * false but unset.
     */
    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
        __isset_vector[5] = true;
    }

    public boolean isSetAttachment() {
        return __isset_vector[5];
    }

    public void setAttachmentIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    /**
     * Returns the stored LazyMap itself; changes made through it show up in the next write.
     */
    public LazyMap getApplicationData() {
        return this.applicationData;
    }

    /**
     * Stores the given LazyMap itself, so later changes through the caller's reference appear in
     * this object's equals, hashCode and write.
     */
    public void setApplicationData(LazyMap applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return this.applicationData != null;
    }

    public void setApplicationDataIsSet(boolean value) {
        if (!value) {
            this.applicationData = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write ends the struct with; it ends the loop.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        // Reference fields need no flag: a non-null value counts as set.
                        this.sourceURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        // Primitive fields are read straight into the field, so the flag has to be
                        // raised here too, or write would drop the value just read.
                        this.timestamp = iprot.readI64();
                        setTimestampIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 4) {
                        // The location doubles, type 4, raise flags 1 to 3 the same way; a field
                        // sent with another type is skipped and its flag stays as it was.
                        this.latitude = iprot.readDouble();
                        setLatitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 4) {
                        this.longitude = iprot.readDouble();
                        setLongitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 4) {
                        this.altitude = iprot.readDouble();
                        setAltitudeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.cameraMake = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.cameraModel = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        // Bool fields, type 2, follow the same pattern with flag 4.
                        this.clientWillIndex = iprot.readBool();
                        setClientWillIndexIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.recoType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.fileName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 2) {
                        this.attachment = iprot.readBool();
                        setAttachmentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 12) {
                        // A fresh LazyMap replaces any earlier one, so a repeated id 12 keeps only
                        // the last.
                        this.applicationData = new LazyMap();
                        this.applicationData.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped together with their whole value, so a stream with
                    // more fields than this class knows still parses.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetSourceURL()) {
            oprot.writeFieldBegin(SOURCEURL_FIELD_DESC);
            oprot.writeString(this.sourceURL);
            oprot.writeFieldEnd();
        }
        // Fields go out in ascending id order, each only when set; a field unset on this side is
        // absent from the stream, and reading it back leaves it unset.
        if (isSetTimestamp()) {
            oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            oprot.writeI64(this.timestamp);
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
        if (isSetCameraMake()) {
            oprot.writeFieldBegin(CAMERAMAKE_FIELD_DESC);
            oprot.writeString(this.cameraMake);
            oprot.writeFieldEnd();
        }
        if (isSetCameraModel()) {
            oprot.writeFieldBegin(CAMERAMODEL_FIELD_DESC);
            oprot.writeString(this.cameraModel);
            oprot.writeFieldEnd();
        }
        // Booleans are written only when flagged, so a false that was set is sent, while an unset
        // false is not.
        if (isSetClientWillIndex()) {
            oprot.writeFieldBegin(CLIENTWILLINDEX_FIELD_DESC);
            oprot.writeBool(this.clientWillIndex);
            oprot.writeFieldEnd();
        }
        if (isSetRecoType()) {
            oprot.writeFieldBegin(RECOTYPE_FIELD_DESC);
            oprot.writeString(this.recoType);
            oprot.writeFieldEnd();
        }
        if (isSetFileName()) {
            oprot.writeFieldBegin(FILENAME_FIELD_DESC);
            oprot.writeString(this.fileName);
            oprot.writeFieldEnd();
        }
        if (isSetAttachment()) {
            oprot.writeFieldBegin(ATTACHMENT_FIELD_DESC);
            oprot.writeBool(this.attachment);
            oprot.writeFieldEnd();
        }
        if (isSetApplicationData()) {
            oprot.writeFieldBegin(APPLICATIONDATA_FIELD_DESC);
            // The nested struct writes its own fields and stop marker between this field's begin
            // and end.
            this.applicationData.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the read loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof rejects null and other types, so equals(null) is false.
        if (!(other instanceof ResourceAttributes)) {
            return false;
        }
        ResourceAttributes that = (ResourceAttributes) other;
        if (!java.util.Objects.equals(this.sourceURL, that.sourceURL)) {
            return false;
        }
        // A primitive pair matches when both are unset, or when both are set with equal values;
        // the stored value of an unset field is ignored. Doubles compare with !=, so 0.0 equals
        // -0.0 and NaN never equals NaN.
        if (isSetTimestamp() != that.isSetTimestamp() || (isSetTimestamp() && this.timestamp != that.timestamp)) {
            return false;
        }
        if (isSetLatitude() != that.isSetLatitude() || (isSetLatitude() && this.latitude != that.latitude)) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || (isSetLongitude() && this.longitude != that.longitude)) {
            return false;
        }
        if (isSetAltitude() != that.isSetAltitude() || (isSetAltitude() && this.altitude != that.altitude)) {
            return false;
        }
        // Strings use Objects.equals, so two nulls match and null differs from any value.
        if (!java.util.Objects.equals(this.cameraMake, that.cameraMake)) {
            return false;
        }
        if (!java.util.Objects.equals(this.cameraModel, that.cameraModel)) {
            return false;
        }
        // clientWillIndex and attachment follow the same rule as the doubles, compared with != on
        // booleans.
        if (isSetClientWillIndex() != that.isSetClientWillIndex() || (isSetClientWillIndex() && this.clientWillIndex != that.clientWillIndex)) {
            return false;
        }
        if (!java.util.Objects.equals(this.recoType, that.recoType)) {
            return false;
        }
        if (!java.util.Objects.equals(this.fileName, that.fileName)) {
            return false;
        }
        if (isSetAttachment() != that.isSetAttachment() || (isSetAttachment() && this.attachment != that.attachment)) {
            return false;
        }
        // Delegates to LazyMap.equals, which compares both the keys and the full map.
        if (!java.util.Objects.equals(this.applicationData, that.applicationData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the reference fields are hashed. Leaving out the primitives keeps equal objects
        // hashing alike, because equals may ignore an unset primitive's value; objects that differ
        // only in primitives share a hash.
        return java.util.Objects.hash(this.sourceURL, this.cameraMake, this.cameraModel, this.recoType, this.fileName, this.applicationData);
    }

}
