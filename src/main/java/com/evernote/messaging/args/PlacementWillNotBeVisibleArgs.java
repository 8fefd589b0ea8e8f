/*
 * Carries the one optional placement argument of the placementWillNotBeVisible call and converts
 * it to and from a Thrift protocol. Field gives lookups of that field by id 1 or by name, and the
 * static metaDataMap publishes its description to the Thrift runtime. A null placement is the
 * unset state for every accessor, for the generic field methods and for equality. read populates
 * the field while walking an incoming struct, and write puts it on the wire only when present,
 * followed by a zero byte, the same type value read stops on.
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
 * Thrift arguments of the placementWillNotBeVisible call.
 */
public class PlacementWillNotBeVisibleArgs implements Serializable, Cloneable, Comparable<PlacementWillNotBeVisibleArgs>{
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("placementWillNotBeVisible_args");
    /**
     * Describes field 1 as a 32-bit integer, matching the int that write sends for the enum.
     */
    private static final com.evernote.thrift.protocol.TField FIELD_DESC = new com.evernote.thrift.protocol.TField("placement", (byte) 8, (short) 1);
    /**
     * Sole state of the struct; null stands for the argument being absent.
     */
    private Placement placement;
    /**
     * Set once in the static block below and exposed read-only.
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
         * Populated after every constant is built, in the static block below, since enum
         * constructors cannot use static fields.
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
         * Unknown names give null rather than an exception.
         */
        public static Field findByName(String name) {
            return (Field) BY_NAME.get(name);
        }

        /**
         * Only id 1 is known; any other id, for example 2, gives null.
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
         * Turns the null result for an unknown id into an IllegalArgumentException whose message
         * is built from the id.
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
            // Maps each field name to its constant, so "placement" resolves to PLACEMENT.
            for (Object o : EnumSet.allOf(Field.class)) {
                final Field it = (Field)o;
                BY_NAME.put(it.getFieldName(), it);
            }
        }
    }

    static {
        // An EnumMap holds one entry per Field, in declaration order.
        Map<Field, com.evernote.thrift.meta_data.FieldMetaData> map = new EnumMap<>(Field.class);
        map.put(Field.PLACEMENT, new com.evernote.thrift.meta_data.FieldMetaData("placement", (byte) 3, new com.evernote.thrift.meta_data.EnumMetaData((byte) 16, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(map);
        // Runs once at class initialization and records this struct's metadata with the Thrift
        // runtime.
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(PlacementWillNotBeVisibleArgs.class, metaDataMap);
    }

    public PlacementWillNotBeVisibleArgs() {}

    public PlacementWillNotBeVisibleArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Copies {@code other}; the placement is an enum value and is shared.
     */
    public PlacementWillNotBeVisibleArgs(PlacementWillNotBeVisibleArgs other) {
        // Leaves the copy unset when the source has no placement.
        if (other.isSetPlacement()) {
            placement = other.placement;
        }
    }

    public PlacementWillNotBeVisibleArgs deepCopy() {
        return new PlacementWillNotBeVisibleArgs(this);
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
     * Since set means non-null, passing true has no effect and passing false clears the value.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            placement = null;
        }
    }

    /**
     * Throws ClassCastException when given a field id enum belonging to another struct.
     */
    public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
        return getFieldValue((Field) field);
    }

    public Object getFieldValue(Field field) {
        // Switching on a null field throws NullPointerException.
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
                // A null value unsets the field, so it counts as unset afterwards.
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
        // Rejects null up front with IllegalArgumentException, before the switch could throw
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
        // Also covers null, since null is never an instance of any type.
        if (!(that instanceof PlacementWillNotBeVisibleArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementWillNotBeVisibleArgs args = (PlacementWillNotBeVisibleArgs) that;
        boolean thisPresent = placement != null;
        boolean thatPresent = args.placement != null;
        // Both unset counts as equal.
        if (!thisPresent && !thatPresent) {
            return true;
        }
        // Only one side set means unequal.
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
    public int compareTo(PlacementWillNotBeVisibleArgs other) {
        if (!PlacementWillNotBeVisibleArgs.class.equals(other.getClass())) {
            return PlacementWillNotBeVisibleArgs.class.getName().compareTo(PlacementWillNotBeVisibleArgs.class.getName());
        }
        int lastComparison = 0;
        // false sorts before true, so an unset placement ranks below a set one; this unset against
        // other set gives -1.
        lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPlacement()) {
            // Reached only when both are set; constants compare by their declaration position.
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
        // Loops until a field of type 0 signals the end; fields may arrive in any order, and a
        // second id 1 replaces the first.
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    // A field with id 1 but a wire type other than integer is skipped instead of
                    // read.
                    if (field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // Converts the received int back to a Placement with findByValue.
                        placement = Placement.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    // Any other id is skipped, with Integer.MAX_VALUE as the allowed depth, so
                    // fields this struct does not know do not break the read.
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if ((com.evernote.thrift.protocol.TBinaryProtocol) oprot == null) {
            throw null;
        }
        // Writes nothing for the field when unset, which a reader starting from a fresh instance
        // sees as absent.
        if (placement != null) {
            oprot.writeFieldBegin(FIELD_DESC);
            // getValue() is the int that read maps back through findByValue.
            oprot.writeI32(placement.getValue());
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderTwo("placementWillNotBeVisible_args(", "placement:");
        // Shows null explicitly rather than dereferencing a missing placement.
        if (placement == null) {
            sb.append("null");
        } else {
            sb.append(placement);
        }
        sb.append(")");
        return sb.toString();
    }
}
