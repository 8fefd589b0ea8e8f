/*
 * Stores typed field values in an EnumMap keyed by an enum whose constants declare their expected
 * Class, and keeps one change bit per field in a long. Every write goes through checkValueType,
 * which rejects a non-null value that is not an instance of the field's declared type. The
 * primitive getters fall back to defaults that are also type-checked. setFieldIfChanged sets a
 * field's bit only when the stored value really changes, setField clears that field's bit, and
 * clearFlags resets all bits.
 */
package com.evernote.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public abstract class MapBasedObject<FieldT extends Enum<FieldT> & MapBasedObject.TypedField, SelfT extends MapBasedObject<FieldT, SelfT>> {

    public interface TypedField {
        Class<?> type();
    }

    private final Map<FieldT, Object> values;
    /**
     * Bit positions come from field ordinals through fieldBit; isSet and isAnySet read this value.
     */
    private long setFlags;

    protected MapBasedObject(Class<FieldT> enumClass) {
        this.values = new EnumMap<>(enumClass);
    }

    /**
     * Null passes through unchanged; otherwise, for example, an Integer given for a field whose
     * type() is String throws IllegalArgumentException.
     */
    private <T> T checkValueType(FieldT key, T value) {
        if (value == null) {
            return null;
        }

        TypedField f = key;
        if (!f.type().isInstance(value)) {
            throw new IllegalArgumentException(
                    new StringBuilder()
                            .append("expected a ")
                            .append(f.type())
                            .append(" for field ")
                            .append(key.toString())
                            .append(" but got a ")
                            .append(value.getClass())
                            .toString()
            );
        }

        return value;
    }

    private long fieldBit(FieldT field) {
        // The shift is done on a long, so it is reduced mod 64. For example, ordinal 64 gives bit
        // 1, the same as ordinal 0.
        return 1L << field.ordinal();
    }

    protected final boolean getBoolean(FieldT key) {
        return getBooleanOrDefault(key, false);
    }

    protected final boolean getBooleanOrDefault(FieldT key, boolean defaultIfAbsent) {
        // A stored value of another type makes this cast throw ClassCastException; an absent value
        // falls back to the default, which must itself pass the field's type check as a Boolean.
        Boolean b = (Boolean) values.get(key);
        if (b == null) {
            b = checkValueType(key, defaultIfAbsent);
        }
        return b;
    }

    protected final int getInt(FieldT key) {
        // The fallback 0 is boxed to Integer and checked, so asking for an int from a field
        // declared with another type throws.
        Integer i = (Integer) values.get(key);
        if (i == null) {
            i = checkValueType(key, 0);
        }
        return i;
    }

    protected final long getLong(FieldT key) {
        return getLongOrDefault(key, 0L);
    }

    protected final long getLongOrDefault(FieldT key, long defaultIfAbsent) {
        Long l = (Long) values.get(key);
        if (l == null) {
            l = checkValueType(key, defaultIfAbsent);
        }
        return l;
    }

    protected final <T> T getObject(FieldT key) {
        T value = (T) values.get(key);
        // checkValueType returns null for null, so an absent field simply yields null here.
        return value == null ? checkValueType(key, null) : value;
    }

    @SuppressWarnings("unchecked")
    protected final <T> T getObjectOrDefault(FieldT key, T defaultIfAbsent) {
        T value = (T) values.get(key);
        return value == null ? checkValueType(key, defaultIfAbsent) : value;
    }

    public final boolean isAnySet() {
        return this.setFlags != 0;
    }

    protected final boolean isSet(FieldT key) {
        long bit = fieldBit(key);
        return (setFlags & bit) == bit;
    }

    public final Set<FieldT> getFieldKeys() {
        return values.keySet();
    }

    public final void clearFlags() {
        setFlags = 0;
    }

    @SuppressWarnings("unchecked")
    protected final SelfT setField(FieldT key, Object value) {
        values.put(key, checkValueType(key, value));
        // Clears rather than sets the field's bit, so a plain set is not reported by isSet or
        // isAnySet.
        setFlags &= ~fieldBit(key);
        self();
        return (SelfT) this;
    }

    protected final SelfT setFieldIfChanged(FieldT key, Object value) {
        Object current = values.get(key);

        // Same reference, both null, or equals() true all count as unchanged, leaving both the map
        // and the bit untouched.
        if (current == value || (current != null && value != null && current.equals(value))) {
            // Nothing to do here...
        } else {
            values.put(key, checkValueType(key, value));
            setFlags |= fieldBit(key);
        }

        return self();
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("MapBasedObject")
                .append("{mValues=")
                .append(values)
                .append('}')
                .toString();
    }

    protected abstract SelfT self();
}
