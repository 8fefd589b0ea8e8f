/*
 * Holds the two optional arguments of a userAction call, a Placement and a string blob, and
 * converts them to and from the Thrift field encoding. Fields links ids 1 and 2 to the names
 * "placement" and "blob". The generic accessors switch on a constant to reach the typed getters
 * and setters. Null marks a field as unset: read fills each field from its matching wire type, and
 * write emits only the non-null ones, in id order. equals, compareTo and the copy constructor all
 * check presence first, field by field, placement before blob.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;
import com.evernote.inappmessage.Placement;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserActionArgs implements Serializable, Cloneable, Comparable<UserActionArgs> {
    private static final TStruct STRUCT_DESC;
    /**
     * Header for field id 1 with type code 8, which read expects before calling readI32.
     */
    private static final TField PLACEMENT_FIELD_DESC;
    /**
     * Header for field id 2 with type code 11, which read expects before calling readString.
     */
    private static final TField BLOB_FIELD_DESC;
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Presence is tested only against null, so an empty string still counts as set and is written.
     */
    private String blob;
    /**
     * Null stands for "not set"; no separate isset flags are kept.
     */
    private Placement placement;

    public enum Fields implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement"),
        BLOB((short) 2, "blob");
        
        /**
         * Built in the enum's static block; unknown names return null from findByName.
         */
        private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();
        private final String _fieldName;
        private final short _thriftId;
        
        static {
            // Indexes each constant by its wire name, for example "blob" to BLOB.
            Iterator it = EnumSet.allOf(Fields.class).iterator();
            while (it.hasNext()) {
                Fields field = (Fields) it.next();
                BY_NAME.put(field.getFieldName(), field);
            }
        }
        
        private Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }
        
        public static Fields findByName(String name) {
            return (Fields) BY_NAME.get(name);
        }
        
        /**
         * Ids 1 and 2 map to PLACEMENT and BLOB; any other id gives null instead of an error.
         */
        public static Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                case 2:
                    return BLOB;
                default:
                    return null;
            }
        }
        
        /**
         * For an unknown id such as 3 this throws IllegalArgumentException, and the message
         * carries the id.
         */
        public static Fields findByThriftIdOrThrow(int fieldId) {
            Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", fieldId, " doesn't exist!"));
            }
            return fields;
        }
        
        public short getThriftFieldId() {
            return this._thriftId;
        }
        
        public String getFieldName() {
            return this._fieldName;
        }
    }
    
    static {
        STRUCT_DESC = new TStruct("userAction_args");
        PLACEMENT_FIELD_DESC = new TField("placement", (byte) 8, (short) 1);
        BLOB_FIELD_DESC = new TField("blob", (byte) 11, (short) 2);
        // Metadata is keyed in declaration order (placement, then blob) and frozen as unmodifiable
        // before being published and registered with FieldMetaData.
        Map<Fields, FieldMetaData> tmpMap = new EnumMap<>(Fields.class);
        tmpMap.put(Fields.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16, Placement.class)));
        tmpMap.put(Fields.BLOB, new FieldMetaData("blob", (byte) 3, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(UserActionArgs.class, metaDataMap);
    }
    
    public Placement getPlacement() {
        return this.placement;
    }
    
    public void setPlacement(Placement placement) {
        this.placement = placement;
    }
    
    public void unsetPlacement() {
        this.placement = null;
    }
    
    public boolean isSetPlacement() {
        return this.placement != null;
    }
    
    /**
     * Only false has an effect, clearing the placement; true cannot mark it set without a value.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }
    
    public String getBlob() {
        return this.blob;
    }
    
    public void setBlob(String blob) {
        this.blob = blob;
    }
    
    public void unsetBlob() {
        this.blob = null;
    }
    
    public boolean isSetBlob() {
        return this.blob != null;
    }
    
    /**
     * Only false has an effect, clearing the blob; presence otherwise follows from a non-null
     * string.
     */
    public void setBlobIsSet(boolean value) {
        if (!value) {
            this.blob = null;
        }
    }
    
    public Fields fieldForId(int fieldId) {
        return Fields.findByThriftId(fieldId);
    }
    
    /**
     * A null field throws NullPointerException from the switch, and the default branch throws
     * IllegalStateException.
     */
    public Object getFieldValue(Fields field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            case BLOB:
                return getBlob();
            default:
                throw new IllegalStateException();
        }
    }
    
    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((Fields) field);
    }
    
    /**
     * Rejects a null field with IllegalArgumentException before dispatching to the matching
     * presence check.
     */
    public boolean isSet(Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PLACEMENT:
                return isSetPlacement();
            case BLOB:
                return isSetBlob();
            default:
                throw new IllegalStateException();
        }
    }
    
    public boolean isSet(TFieldIdEnum field) {
        return isSet((Fields) field);
    }
    
    /**
     * Null unsets the chosen field; otherwise the value is cast to Placement or String, and a
     * wrong type throws ClassCastException.
     */
    public void setFieldValue(Fields field, Object value) {
        switch (field) {
            case PLACEMENT:
                if (value == null) {
                    unsetPlacement();
                    return;
                } else {
                    setPlacement((Placement) value);
                    return;
                }
            case BLOB:
                if (value == null) {
                    unsetBlob();
                    return;
                } else {
                    setBlob((String) value);
                    return;
                }
            default:
                return;
        }
    }
    
    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((Fields) field, value);
    }
    
    public UserActionArgs() {
    }
    
    /**
     * Either argument may be null, which leaves that field unset.
     */
    public UserActionArgs(Placement placement, String blob) {
        this();
        this.placement = placement;
        this.blob = blob;
    }
    
    /**
     * Copies each field only when it is set, so an unset field in the source stays unset here.
     */
    public UserActionArgs(UserActionArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
        if (other.isSetBlob()) {
            this.blob = other.blob;
        }
    }
    
    public UserActionArgs deepCopy() {
        return new UserActionArgs(this);
    }
    
    /**
     * Resets both fields to null, which makes both report unset.
     */
    public void clear() {
        this.placement = null;
        this.blob = null;
    }
    
    /**
     * Reads fields until one with type 0 ends the struct. Id 1 with type 8 becomes the placement
     * and id 2 with type 11 becomes the blob. A known id with the wrong type, and any unknown id,
     * is skipped with TProtocolUtil.skip instead of failing. Fields absent from the input keep
     * their earlier values, so reusing an instance can carry old data over.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type != 0) {
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type != 8) {
                            TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // The i32 is mapped back to a Placement through Placement.findByValue,
                            // replacing any earlier value.
                            this.placement = Placement.findByValue(iprot.readI32());
                            break;
                        }
                    case 2:
                        if (schemeField.type != 11) {
                            TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // The string replaces any earlier blob; a repeated id-2 field leaves
                            // the last one read.
                            this.blob = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                return;
            }
        }
    }
    
    /**
     * Writes placement (id 1) and then blob (id 2), each only when non-null, then the zero byte
     * that read stops on.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot == null) {
            throw null;
        }
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
        }
        if (this.blob != null) {
            oprot.writeFieldBegin(BLOB_FIELD_DESC);
            oprot.writeString(this.blob);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
    
    /**
     * Each unset field prints as the literal null, and the two entries are joined by ", ", for
     * example a blob of "x" shows as blob:x.
     */
    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderTwo("userAction_args(", "placement:");
        if (this.placement == null) {
            sb.append("null");
        } else {
            sb.append(this.placement);
        }
        sb.append(", ");
        sb.append("blob:");
        if (this.blob == null) {
            sb.append("null");
        } else {
            sb.append(this.blob);
        }
        sb.append(")");
        return sb.toString();
    }
    
    public int hashCode() {
        return 0;
    }
    
    /**
     * Compares placement and then blob; for each one, both unset counts as a match, only one set
     * returns false, and both set requires equal values.
     */
    public boolean equals(Object that) {
        if (!(that instanceof UserActionArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        UserActionArgs other = (UserActionArgs) that;
        boolean thisPresentPlacement = isSetPlacement();
        boolean thatPresentPlacement = other.isSetPlacement();
        if (thisPresentPlacement || thatPresentPlacement) {
            if (!thisPresentPlacement || !thatPresentPlacement) {
                return false;
            }
            if (!this.placement.equals(other.placement)) {
                return false;
            }
        }
        boolean thisPresentBlob = isSetBlob();
        boolean thatPresentBlob = other.isSetBlob();
        if (thisPresentBlob || thatPresentBlob) {
            if (!thisPresentBlob || !thatPresentBlob) {
                return false;
            }
            if (!this.blob.equals(other.blob)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Orders by placement presence, then placement value, then blob presence, then blob value,
     * returning the first nonzero result. For example, with equal placements, blobs "a" and "b"
     * give a negative result.
     */
    public int compareTo(UserActionArgs other) {
        if (!UserActionArgs.class.equals(other.getClass())) {
            return UserActionArgs.class.getName().compareTo(UserActionArgs.class.getName());
        }
        int lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPlacement()) {
            lastComparison = ((Comparable) this.placement).compareTo(other.placement);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // As with placement, an unset blob (false) sorts before a set one (true).
        lastComparison = Boolean.valueOf(isSetBlob()).compareTo(Boolean.valueOf(other.isSetBlob()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBlob()) {
            // String.compareTo orders case-sensitively by UTF-16 code unit, so "B" sorts before
            // "a".
            lastComparison = this.blob.compareTo(other.blob);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }
}
