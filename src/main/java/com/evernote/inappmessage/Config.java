/*
 * Holds one optional long, cooldownPeriodMillis, and moves it to and from a Thrift protocol. A
 * long cannot be null, so whether it is set lives in a one-element boolean array, __isset_vector.
 * The setters, read, the copy constructor, equals, compareTo, toString and write all consult that
 * array to decide whether the field is set. The ConfigField enum maps Thrift id 1 and the field
 * name to its single constant, and the generic accessors dispatch on its ordinal. The static block
 * registers the field metadata when the class loads.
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
 * This class represents a config holding a cooldown period.
 */
public class Config implements Serializable, Cloneable, Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("Config");
    /**
     * Field id 1 with Thrift type code 10 (i64); read accepts a value only when it arrives under
     * this id and type.
     */
    private static final com.evernote.thrift.protocol.TField COOLDOWN_FIELD_DESC = new com.evernote.thrift.protocol.TField("cooldownPeriodMillis", (byte) 10, (short) 1);
    private long cooldownPeriodMillis;
    /**
     * Slot 0 is the isset flag for cooldownPeriodMillis; it starts false, so a fresh Config
     * reports the field unset even though the value is 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum ConfigField implements TFieldIdEnum {

        COOLDOWN_PERIOD_MILLIS((short) 1, "cooldownPeriodMillis");

        private static final Map<String, ConfigField> BY_NAME = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (ConfigField field : EnumSet.allOf(ConfigField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private ConfigField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static ConfigField findByName(String name) {
            return (ConfigField) BY_NAME.get(name);
        }

        public static ConfigField findByThriftId(int fieldId) {
            // Only id 1 maps to the field; every other id gives null.
            return fieldId != 1 ? null : COOLDOWN_PERIOD_MILLIS;
        }

        /**
         * For example, id 2 throws IllegalArgumentException with the message "Field 2 doesn't
         * exist!".
         */
        public static ConfigField findByThriftIdOrThrow(int fieldId) {
            ConfigField configField = findByThriftId(fieldId);
            if (configField != null) {
                return configField;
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

    public static final Map<ConfigField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    public Config() {
    }

    /**
     * Copies the whole isset array and the value, so the copy reports the same set state; the
     * arraycopy length fits because every instance allocates exactly one slot.
     */
    public Config(Config other) {
        boolean[] otherIssetVector = other.__isset_vector;
        System.arraycopy(otherIssetVector, 0, this.__isset_vector, 0, otherIssetVector.length);
        this.cooldownPeriodMillis = other.cooldownPeriodMillis;
    }

    public Config deepCopy() {
        return new Config(this);
    }

    /**
     * Clears the flag and also zeroes the value, so the getter returns 0 afterwards rather than
     * the earlier number.
     */
    public void clear() {
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
    }

    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    /**
     * Setting a value also marks it set, so isSetCooldownPeriodMillis becomes true even when the
     * value is 0.
     */
    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    /**
     * Only the flag changes; the getter still returns the old number, which equals, compareTo,
     * toString and write then ignore.
     */
    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[0];
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * A null value unsets the field; any other value must be a Long, because it is cast and
     * unboxed.
     */
    public void setFieldValue(ConfigField field, Object value) {
        if (field.ordinal() == 0) {
            if (value == null) {
                unsetCooldownPeriodMillis();
            } else {
                setCooldownPeriodMillis(((Long) value).longValue());
            }
        }
    }

    /**
     * Returns the stored number whether or not the field is set; only isSet tells an unset 0 from
     * a set one.
     */
    public Object getFieldValue(ConfigField field) {
        if (field.ordinal() == 0) {
            return new Long(getCooldownPeriodMillis());
        }
        throw new IllegalStateException();
    }

    public boolean isSet(ConfigField field) {
        if (field != null) {
            if (field.ordinal() == 0) {
                return isSetCooldownPeriodMillis();
            }
            throw new IllegalStateException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Equal when both leave the field unset, whatever numbers they hold, or when both set it to
     * the same number.
     */
    public boolean equals(Object that) {
        if (!(that instanceof Config)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        Config config = (Config) that;
        boolean this_present = isSetCooldownPeriodMillis();
        boolean that_present = config.isSetCooldownPeriodMillis();
        if ((!this_present && !that_present) || (this_present && that_present && this.cooldownPeriodMillis == config.cooldownPeriodMillis)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(Object other) {
        return compareTo((Config) other);
    }

    /**
     * An unset field sorts before a set one, and two set fields compare numerically through
     * TBaseHelper, so 500 sorts before 1000; two unset Configs compare as 0.
     */
    public int compareTo(Config other) {
        if (!Config.class.equals(other.getClass())) {
            return Config.class.getName().compareTo(Config.class.getName());
        }
        int lastComparison = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(other.isSetCooldownPeriodMillis()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCooldownPeriodMillis()) {
            lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.cooldownPeriodMillis, other.cooldownPeriodMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return lastComparison;
    }

    /**
     * Reads until readFieldBegin reports type 0. A field with id 1 and type 10 is read as a long
     * and marks the field set, and anything else is skipped. If the field is missing, both the
     * value and the flag stay as they were.
     */
    public void read(TProtocol _iprot) throws com.evernote.thrift.TException {
        _iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField _field = _iprot.readFieldBegin();
            byte fieldType = _field.type;
            if (fieldType == 0) {
                return;
            }
            if (_field.id != 1) {
                TProtocolUtil.skip(_iprot, fieldType, Integer.MAX_VALUE);
            } else if (fieldType == 10) {
                this.cooldownPeriodMillis = _iprot.readI64();
                setCooldownPeriodMillisIsSet(true);
            } else {
                TProtocolUtil.skip(_iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes the field only when its flag is set, then a zero byte that read treats as the end of
     * the struct.
     */
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
        if (oprot == null) {
            throw null;
        }
        if (isSetCooldownPeriodMillis()) {
            oprot.writeFieldBegin(COOLDOWN_FIELD_DESC);
            oprot.writeI64(this.cooldownPeriodMillis);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * For example, a set value of 3000 gives "Config(cooldownPeriodMillis:3000)", and an unset
     * field gives "Config()".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Config(");
        if (isSetCooldownPeriodMillis()) {
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
        }
        sb.append(")");
        return sb.toString();
    }

    public ConfigField fieldForId(int fieldId) {
        return ConfigField.findByThriftId(fieldId);
    }

    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((ConfigField) field);
    }

    public boolean isSet(TFieldIdEnum field) {
        return isSet((ConfigField) field);
    }

    /**
     * These generic overloads cast to ConfigField, so a constant from another struct's field enum
     * throws ClassCastException.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((ConfigField) field, value);
    }

    static {
        // Records the field as value type 10, exposes the map read-only as metaDataMap and
        // registers it for Config with the Thrift metadata registry.
        Map<ConfigField, com.evernote.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap(ConfigField.class);
        tmpMap.put(ConfigField.COOLDOWN_PERIOD_MILLIS, new com.evernote.thrift.meta_data.FieldMetaData("cooldownPeriodMillis", (byte) 2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 10)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(Config.class, metaDataMap);
    }
}
