/*
 * Holds an analytics event as three optional strings (category, action and label) and moves it to
 * and from a Thrift protocol. A field counts as set exactly when it is non-null. The unset, isSet
 * and setXIsSet(false) methods all work by nulling or testing the field, and equals, compareTo,
 * toString and write skip unset fields in the same way. The AnalyticsEventField enum maps Thrift
 * field ids 1 to 3 and field names to constants. The generic getFieldValue, setFieldValue and
 * isSet methods dispatch on that enum's ordinal. The static block at the end registers the field
 * metadata once the class loads.
 */
package com.evernote.inappmessage;

import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * This object represents an analytics event.
 * An event is the combination of a category, action, and label.
 */
public class AnalyticsEvent implements Serializable, Cloneable, Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("AnalyticsEvent");
    /**
     * Descriptors passed to writeFieldBegin; each carries the wire name, Thrift type code 11
     * (string) and the field id, which must match the ids that read dispatches on.
     */
    private static final com.evernote.thrift.protocol.TField CATEGORY_FIELD_DESC = new com.evernote.thrift.protocol.TField("category", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TField ACTION_FIELD_DESC = new com.evernote.thrift.protocol.TField("action", (byte) 11, (short) 2);
    private static final com.evernote.thrift.protocol.TField LABEL_FIELD_DESC = new com.evernote.thrift.protocol.TField("label", (byte) 11, (short) 3);
    /**
     * Null means unset; these fields have no separate isset flags, so storing null and unsetting
     * are the same thing.
     */
    private String category;
    private String action;
    private String label;

    /**
     * The fields of the object.
     */
    public enum AnalyticsEventField implements TFieldIdEnum {

        /**
         * The short is the Thrift field id used on the wire; findByThriftId and read hard-code the
         * same ids, so all three must change together.
         */
        CATEGORY((short) 1, "category"),
        ACTION((short) 2, "action"),
        LABEL((short) 3, "label");

        /**
         * Filled by the static block below from each constant's field name, so findByName returns
         * null for any name not among the three.
         */
        private static final Map<String, AnalyticsEventField> BY_NAME = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (AnalyticsEventField field : EnumSet.allOf(AnalyticsEventField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private AnalyticsEventField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static AnalyticsEventField findByName(String name) {
            return (AnalyticsEventField) BY_NAME.get(name);
        }

        /**
         * Maps a wire id to its constant and returns null for any id other than 1, 2 or 3 rather
         * than throwing.
         */
        public static AnalyticsEventField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CATEGORY;
                case 2:
                    return ACTION;
                case 3:
                    return LABEL;
                default:
                    return null;
            }
        }

        /**
         * For example, id 7 throws IllegalArgumentException with the message "Field 7 doesn't
         * exist!".
         */
        public static AnalyticsEventField findByThriftIdOrThrow(int fieldId) {
            AnalyticsEventField analyticsEventField = findByThriftId(fieldId);
            if (analyticsEventField != null) {
                return analyticsEventField;
            }
            StringBuilder stringBuilder = new StringBuilder("Field ");
            stringBuilder.append(fieldId);
            stringBuilder.append(" doesn't exist!");
            throw new IllegalArgumentException(stringBuilder.toString());
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    public static final Map<AnalyticsEventField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    public AnalyticsEvent() {
    }

    /**
     * Copies only set fields, and since set means non-null the result matches other field for
     * field; the strings are shared by reference, which works because String is immutable.
     */
    public AnalyticsEvent(AnalyticsEvent other) {
        if (other.isSetCategory()) {
            this.category = other.category;
        }
        if (other.isSetAction()) {
            this.action = other.action;
        }
        if (other.isSetLabel()) {
            this.label = other.label;
        }
    }

    public AnalyticsEvent deepCopy() {
        return new AnalyticsEvent(this);
    }

    public void clear() {
        this.category = null;
        this.action = null;
        this.label = null;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void unsetCategory() {
        this.category = null;
    }

    public boolean isSetCategory() {
        return this.category != null;
    }

    /**
     * Passing true does nothing, because a field becomes set only by assigning a non-null value.
     */
    public void setCategoryIsSet(boolean value) {
        if (!value) {
            this.category = null;
        }
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void unsetAction() {
        this.action = null;
    }

    public boolean isSetAction() {
        return this.action != null;
    }

    public void setActionIsSet(boolean value) {
        if (!value) {
            this.action = null;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void unsetLabel() {
        this.label = null;
    }

    public boolean isSetLabel() {
        return this.label != null;
    }

    public void setLabelIsSet(boolean value) {
        if (!value) {
            this.label = null;
        }
    }

    /**
     * Ordinals 0, 1 and 2 select category, action and label; a null value unsets the field, a
     * non-null value must be a String or the cast throws ClassCastException, and a null field
     * fails at ordinal().
     */
    public void setFieldValue(AnalyticsEventField field, Object value) {
        int ordinal = field.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    if (value == null) {
                        unsetLabel();
                    } else {
                        setLabel((String) value);
                    }
                }
            } else if (value == null) {
                unsetAction();
            } else {
                setAction((String) value);
            }
        } else if (value == null) {
            unsetCategory();
        } else {
            setCategory((String) value);
        }
    }

    /**
     * An unset field yields null because unset fields hold null; the final throw is reached only
     * for an ordinal outside 0 to 2.
     */
    public Object getFieldValue(AnalyticsEventField field) {
        int ordinal = field.ordinal();
        if (ordinal == 0) {
            return getCategory();
        }
        if (ordinal == 1) {
            return getAction();
        }
        if (ordinal == 2) {
            return getLabel();
        }
        throw new IllegalStateException();
    }

    /**
     * Unlike getFieldValue, a null field is checked here and rejected with
     * IllegalArgumentException.
     */
    public boolean isSet(AnalyticsEventField field) {
        if (field != null) {
            int ordinal = field.ordinal();
            if (ordinal == 0) {
                return isSetCategory();
            }
            if (ordinal == 1) {
                return isSetAction();
            }
            if (ordinal == 2) {
                return isSetLabel();
            }
            throw new IllegalStateException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Equal when each field is either unset on both sides or set on both with equal strings;
     * testing presence first keeps equals from being called on null, so category "ui" against an
     * unset category gives false.
     */
    public boolean equals(Object that) {
        if (!(that instanceof AnalyticsEvent)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        AnalyticsEvent analyticsEvent = (AnalyticsEvent) that;
        boolean this_present = isSetCategory();
        boolean that_present = analyticsEvent.isSetCategory();
        if ((!this_present && !that_present) || (this_present && that_present && this.category.equals(analyticsEvent.category))) {
            this_present = isSetAction();
            that_present = analyticsEvent.isSetAction();
            if ((!this_present && !that_present) || (this_present && that_present && this.action.equals(analyticsEvent.action))) {
                this_present = isSetLabel();
                that_present = analyticsEvent.isSetLabel();
                if ((!this_present && !that_present) || (this_present && that_present && this.label.equals(analyticsEvent.label))) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(Object other) {
        return compareTo((AnalyticsEvent) other);
    }

    /**
     * Orders by category, then action, then label; for each field an unset value sorts first
     * because Boolean false compares below true, and strings are compared only when both are set,
     * so (unset, "open") precedes ("ui", "open") and ("ui", "close") precedes ("ui", "open").
     */
    public int compareTo(AnalyticsEvent other) {
        if (!AnalyticsEvent.class.equals(other.getClass())) {
            return AnalyticsEvent.class.getName().compareTo(AnalyticsEvent.class.getName());
        }
        int lastComparison = Boolean.valueOf(isSetCategory()).compareTo(Boolean.valueOf(other.isSetCategory()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCategory()) {
            lastComparison = this.category.compareTo(other.category);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAction()).compareTo(Boolean.valueOf(other.isSetAction()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAction()) {
            lastComparison = this.action.compareTo(other.action);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLabel()).compareTo(Boolean.valueOf(other.isSetLabel()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLabel()) {
            return this.label.compareTo(other.label);
        }
        // Reached when all three fields tie, so the value here is 0.
        return lastComparison;
    }

    /**
     * Reads fields until readFieldBegin reports type 0, the Thrift stop marker. Ids 1 to 3 with
     * string type fill category, action and label, while any other id, or a known id with another
     * type, is skipped so that unexpected fields do not stop parsing. Fields absent from the input
     * keep their current values.
     */
    public void read(TProtocol _iprot) throws com.evernote.thrift.TException {
        _iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField _field = _iprot.readFieldBegin();
            byte fieldType = _field.type;
            if (fieldType != 0) {
                short fieldId = _field.id;
                if (fieldId != 1) {
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            TProtocolUtil.skip(_iprot, fieldType, Integer.MAX_VALUE);
                        } else if (fieldType == 11) {
                            this.label = _iprot.readString();
                        } else {
                            TProtocolUtil.skip(_iprot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == 11) {
                        this.action = _iprot.readString();
                    } else {
                        TProtocolUtil.skip(_iprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == 11) {
                    this.category = _iprot.readString();
                } else {
                    TProtocolUtil.skip(_iprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes only set fields, in id order, each as a field header followed by its string, and ends
     * with a zero byte that read takes as the stop marker.
     */
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
        if (oprot == null) {
            throw null;
        }
        if (isSetCategory()) {
            oprot.writeFieldBegin(CATEGORY_FIELD_DESC);
            oprot.writeString(this.category);
        }
        if (isSetAction()) {
            oprot.writeFieldBegin(ACTION_FIELD_DESC);
            oprot.writeString(this.action);
        }
        if (isSetLabel()) {
            oprot.writeFieldBegin(LABEL_FIELD_DESC);
            oprot.writeString(this.label);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Lists only set fields, putting ", " before every field after the first; for example,
     * category "ui" with label "tap" gives "AnalyticsEvent(category:ui, label:tap)".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("AnalyticsEvent(");
        // Stays true until some field has been appended, and decides whether the next field needs
        // a separator.
        boolean first;
        if (isSetCategory()) {
            stringBuilder.append("category:");
            String str = this.category;
            if (str == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(str);
            }
            first = false;
        } else {
            first = true;
        }
        if (isSetAction()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("action:");
            String str = this.action;
            if (str == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(str);
            }
            first = false;
        }
        if (isSetLabel()) {
            if (!first) {
                stringBuilder.append(", ");
            }
            stringBuilder.append("label:");
            String str = this.label;
            if (str == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(str);
            }
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public AnalyticsEventField fieldForId(int fieldId) {
        return AnalyticsEventField.findByThriftId(fieldId);
    }

    /**
     * These generic overloads cast to AnalyticsEventField, so a constant from another struct's
     * field enum throws ClassCastException.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((AnalyticsEventField) field);
    }

    public boolean isSet(TFieldIdEnum field) {
        return isSet((AnalyticsEventField) field);
    }

    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((AnalyticsEventField) field, value);
    }

    static {
        // Builds the metadata in an EnumMap, exposes it read-only as metaDataMap and registers it
        // for AnalyticsEvent with the Thrift metadata registry; each entry records the field name
        // and value type 11.
        Map<AnalyticsEventField, com.evernote.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap(AnalyticsEventField.class);
        tmpMap.put(AnalyticsEventField.CATEGORY, new com.evernote.thrift.meta_data.FieldMetaData("category", (byte) 2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
        tmpMap.put(AnalyticsEventField.ACTION, new com.evernote.thrift.meta_data.FieldMetaData("action", (byte) 2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
        tmpMap.put(AnalyticsEventField.LABEL, new com.evernote.thrift.meta_data.FieldMetaData("label", (byte) 2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(AnalyticsEvent.class, metaDataMap);
    }
}
