/*
 * Holds the one optional Placement argument of a requestPlacement call and converts it to and from
 * the Thrift field encoding. Fields links field id 1 and the name "placement" to one enum
 * constant. The generic accessors (getFieldValue, isSet, setFieldValue) switch on that constant to
 * reach the typed getter and setter. A null placement means "unset" everywhere: read fills it from
 * an i32 field, write emits it only when it is non-null, and equals, compareTo and the copy
 * constructor all test presence before they look at the value.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;
import com.evernote.inappmessage.Placement;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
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

public class RequestPlacementArgs
        implements Serializable, Cloneable, Comparable<RequestPlacementArgs>
        {
    private static final TStruct STRUCT_DESC;
    /**
     * Header written before the value: name "placement", type code 8 (the code read accepts before
     * calling readI32) and field id 1.
     */
    private static final TField PLACEMENT_FIELD_DESC;
    /**
     * Read-only per-field metadata, which the static block also registers with FieldMetaData under
     * this class.
     */
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Null stands for "not set"; no separate isset flag is kept, so presence is always derived
     * from this reference.
     */
    private Placement placement;

    public enum Fields implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * Filled once in the enum's static block; looking up a name it lacks returns null.
         */
        private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();
        private final String _fieldName;
        private final short _thriftId;
        
        static {
            // Registers each constant under its wire name, so findByName("placement") returns
            // PLACEMENT.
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
         * Unlike findByThriftIdOrThrow, an id other than 1 gives null here rather than an
         * exception.
         */
        public static Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }
        
        /**
         * For an unknown id such as 7 this throws IllegalArgumentException, and the message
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
        STRUCT_DESC = new TStruct("requestPlacement_args");
        PLACEMENT_FIELD_DESC = new TField("placement", (byte) 8, (short) 1);
        // EnumMap keyed by Fields keeps entries in declaration order; it is wrapped as
        // unmodifiable before being published.
        Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
        tmpMap.put(Fields.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData((byte) 16,
                Placement.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(RequestPlacementArgs.class, metaDataMap);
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
     * Passing true changes nothing, because presence comes only from a non-null placement; only
     * false clears the value.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }
    
    public Fields fieldForId(int fieldId) {
        return Fields.findByThriftId(fieldId);
    }
    
    /**
     * A null field makes the switch throw NullPointerException, and the default branch throws
     * IllegalStateException.
     */
    public Object getFieldValue(Fields field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }
    
    /**
     * The cast throws ClassCastException when given a TFieldIdEnum that is not a Fields constant.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((Fields) field);
    }
    
    /**
     * Unlike getFieldValue, a null field is rejected here with IllegalArgumentException before the
     * switch.
     */
    public boolean isSet(Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PLACEMENT:
                return isSetPlacement();
            default:
                throw new IllegalStateException();
        }
    }
    
    public boolean isSet(TFieldIdEnum field) {
        return isSet((Fields) field);
    }
    
    /**
     * A null value unsets the field; a non-null value must be a Placement, or the cast throws
     * ClassCastException.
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
            default:
                return;
        }
    }
    
    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((Fields) field, value);
    }
    
    public RequestPlacementArgs() {
    }
    
    public RequestPlacementArgs(Placement placement) {
        this();
        this.placement = placement;
    }
    
    /**
     * Copies the placement reference only when it is set, so an unset source leaves this copy
     * unset too.
     */
    public RequestPlacementArgs(RequestPlacementArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }
    
    public RequestPlacementArgs deepCopy() {
        return new RequestPlacementArgs(this);
    }
    
    public void clear() {
        this.placement = null;
    }
    
    /**
     * Loops over fields until one has type 0, which ends the struct. An id-1 field of type 8 is
     * decoded; an id-1 field of any other type, and every unknown id, is skipped rather than
     * rejected. Fields missing from the input leave placement with whatever value it already held.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type != 0) {
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 8) {
                            // The i32 is turned back into a Placement by Placement.findByValue,
                            // and the result replaces any earlier value.
                            this.placement = Placement.findByValue(iprot.readI32());
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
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
     * Emits the placement field only when it is set, so an unset value writes just the trailing
     * zero byte that read treats as the end of the struct.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot == null) {
            throw null;
        }
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
    
    /**
     * An unset placement prints the literal text null in place of a value.
     */
    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderTwo("requestPlacement_args(", "placement:");
        if (this.placement == null) {
            sb.append("null");
        } else {
            sb.append(this.placement);
        }
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public int hashCode() {
        return 0;
    }
    
    /**
     * Instances are equal when both lack a placement or both hold equal ones; one set and one
     * unset are unequal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof RequestPlacementArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        RequestPlacementArgs other = (RequestPlacementArgs) that;
        boolean thisPresentPlacement = this.isSetPlacement();
        boolean thatPresentPlacement = other.isSetPlacement();
        if (thisPresentPlacement || thatPresentPlacement) {
            if (!thisPresentPlacement || !thatPresentPlacement) {
                return false;
            }
            if (!this.placement.equals(other.placement)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int compareTo(RequestPlacementArgs other) {
        if (!RequestPlacementArgs.class.equals(other.getClass())) {
            return RequestPlacementArgs.class.getName().compareTo(RequestPlacementArgs.class.getName());
        }
        // Boolean false sorts before true, so an instance without a placement sorts before one
        // that has one; two unset instances compare as 0.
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
        return 0;
    }
}
