/*
 * Holds the single optional placement argument of the placementWasDismissed call and moves it to
 * and from a Thrift protocol. The Field enum ties id 1 and the name "placement" to that one field,
 * and metaDataMap describes it to the Thrift runtime. The typed accessors and the reflective
 * getFieldValue, setFieldValue and isSet methods all treat a null placement as unset. read fills
 * the field from an incoming stream, write emits it only when it is set, and equals and compareTo
 * keep an unset placement apart from any set one.
 */
package com.evernote.messaging.args;

import com.evernote.inappmessage.Placement;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import app.text.TextHelpers;

/**
 * Thrift arguments of the placementWasDismissed call.
 */

public class PlacementWasDismissedArgs implements Serializable, Cloneable, Comparable<PlacementWasDismissedArgs>{
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("placementWasDismissed_args");
    /**
     * Header for field 1, typed as a 32-bit integer because write sends the enum as its int value.
     */
    private static final com.evernote.thrift.protocol.TField FIELD_DESC = new com.evernote.thrift.protocol.TField("placement", (byte) 8, (short) 1);
    /**
     * The only state; null means the argument is absent, and every set/unset method is a null
     * check or assignment on this field.
     */
    private Placement placement;
    /**
     * Assigned once in the static block below and wrapped as unmodifiable, so callers can read it
     * but not change it.
     */
    public static final Map<Field, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    /**
     * The fields of this struct, looked up by thrift id or by name.
     */
    public enum Field implements com.evernote.thrift.TFieldIdEnum {
        PLACEMENT((short) 1, "placement");

        private final short _thriftId;
        private final String _fieldName;
        /**
         * Filled in the static block below, after all constants exist, because enum constructors
         * may not touch static fields.
         */
        private static final Map<String, Field> BY_NAME = new HashMap();

        private Field(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public String getFieldName() {
            return _fieldName;
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        /**
         * Returns null for a name that is not in the map, e.g. findByName("other").
         */
        public static Field findByName(String name) {
            return (Field) BY_NAME.get(name);
        }

        /**
         * Takes an int so a protocol's short field id widens into it; every id except 1 yields
         * null.
         */
        public static Field findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 7 raises IllegalArgumentException with a message
         * built from that id.
         */
        public static Field findByThriftIdOrThrow(int fieldId) {
            Field field = findByThriftId(fieldId);
            if (field == null) {
                throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", fieldId, " doesn't exist!"));
            } else {
                return field;
            }
        }

        static {
            // Registers each constant under its field name, so findByName("placement") returns
            // PLACEMENT.
            for (Object o : EnumSet.allOf(Field.class)) {
                final Field it = (Field)o;
                BY_NAME.put(it.getFieldName(), it);
            }
        }
    }

    static {
        // EnumMap keeps its entries in Field declaration order.
        Map<Field, com.evernote.thrift.meta_data.FieldMetaData> map = new EnumMap<>(Field.class);
        map.put(Field.PLACEMENT, new com.evernote.thrift.meta_data.FieldMetaData("placement", (byte) 3, new com.evernote.thrift.meta_data.EnumMetaData((byte) 16, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(map);
        // Registers the map with the Thrift runtime under this class; it runs once, when the class
        // is first initialized.
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(PlacementWasDismissedArgs.class, metaDataMap);
    }

    public PlacementWasDismissedArgs() {}

    public PlacementWasDismissedArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Copies {@code other}; the placement is an enum value and is shared.
     */
    public PlacementWasDismissedArgs(PlacementWasDismissedArgs other) {
        // An unset source leaves the copy unset as well.
        if (other.isSetPlacement()) {
            placement = other.placement;
        }
    }

    public PlacementWasDismissedArgs deepCopy() {
        return new PlacementWasDismissedArgs(this);
    }

    public void clear() {
        placement = null;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void unsetPlacement() {
        placement = null;
    }

    // Returns true if field placement is set (has been assigned a value) and false otherwise
    public boolean isSetPlacement() {
        return placement != null;
    }

    /**
     * Being set only means non-null, so true cannot mark the field set without a value and changes
     * nothing; false clears it.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            placement = null;
        }
    }

    public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
        // The cast means a field id enum belonging to another struct throws ClassCastException
        // here.
        return getFieldValue((Field) field);
    }

    public Object getFieldValue(Field field) {
        // A null field makes this switch throw NullPointerException.
        switch (field) {
            case PLACEMENT:
                return getPlacement();
        }
        throw new IllegalStateException();
    }

    public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
        setFieldValue((Field) field, value);
    }

    public void setFieldValue(Field field, Object value) {
        switch (field) {
            case PLACEMENT:
                // Null is routed to unsetPlacement, so setFieldValue(PLACEMENT, null) leaves
                // isSetPlacement false.
                if (value == null) {
                    unsetPlacement();
                } else {
                    setPlacement((Placement) value);
                }
                return;
        }
    }

    public boolean isSet(com.evernote.thrift.TFieldIdEnum field) {
        return isSet((Field) field);
    }

    /**
     * Returns true if the given field is set (has been assigned a value) and false otherwise
     */
    public boolean isSet(Field field) {
        // Checked first so that null gives IllegalArgumentException rather than the switch's
        // NullPointerException.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PLACEMENT:
                return isSetPlacement();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        // instanceof is false for null, so equals(null) returns false before any cast.
        if (!(that instanceof PlacementWasDismissedArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementWasDismissedArgs args = (PlacementWasDismissedArgs) that;
        boolean thisPresent = placement != null;
        boolean thatPresent = args.placement != null;
        // Two instances that both lack a placement count as equal.
        if (!thisPresent && !thatPresent) {
            return true;
        }
        // Exactly one side has a placement, so they differ.
        if (!thisPresent || !thatPresent) {
            return false;
        }
        if (!placement.equals(args.placement)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(PlacementWasDismissedArgs other) {
        if (!PlacementWasDismissedArgs.class.equals(other.getClass())) {
            return PlacementWasDismissedArgs.class.getName().compareTo(PlacementWasDismissedArgs.class.getName());
        }
        int lastComparison = 0;
        // Unset orders before set: if only other has a placement, false.compareTo(true) gives -1.
        lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPlacement()) {
            // Both are set here; enum compareTo orders constants by declaration position.
            lastComparison = placement.compareTo(other.placement);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public Field fieldForId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        com.evernote.thrift.protocol.TField field;
        iprot.readStructBegin();
        // Reads fields until one of type 0 marks the end; a repeated id 1 overwrites the value
        // read earlier.
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    // An id-1 field of another wire type is skipped instead of being misread as an
                    // int.
                    if (field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The wire carries the enum's int value, which Placement.findByValue maps
                        // back to a constant.
                        placement = Placement.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    // Unknown ids are skipped, with Integer.MAX_VALUE as the allowed nesting
                    // depth, so extra fields from a sender do not stop the read.
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if ((com.evernote.thrift.protocol.TBinaryProtocol) oprot == null) {
            throw null;
        }
        // An unset placement is left off the wire, so a reader that starts from a fresh instance
        // sees it as absent.
        if (placement != null) {
            oprot.writeFieldBegin(FIELD_DESC);
            // Sends getValue(), the same int that read turns back into a constant through
            // findByValue.
            oprot.writeI32(placement.getValue());
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderTwo("placementWasDismissed_args(", "placement:");
        // Prints the word null for an unset placement instead of calling toString on null.
        if (placement == null) {
            sb.append("null");
        } else {
            sb.append(placement);
        }
        sb.append(")");
        return sb.toString();
    }
}
