/*
 * Serializes and compares a Thrift-style struct holding one optional string key. read fills the
 * key from a protocol stream and skips any field other than id 1 with string type; write emits the
 * key only when it is set, then a stop byte. The nested Field enum and metaDataMap describe that
 * single field for the generic getFieldValue, setFieldValue and isSet, which pick the field by
 * enum ordinal. A null key means unset everywhere, so isSetKey, equals, compareTo and toString all
 * treat null as absent.
 */
package com.evernote.inappmessage;

import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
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

public class InAppMessageIdentifier implements Serializable, Cloneable, Comparable<InAppMessageIdentifier> {
    /**
     * Type code 11 is the Thrift string type, and id 1 is the field id that read matches against.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", (byte) 11, (short) 1);
    private static final TStruct STRUCT_DESC = new TStruct("InAppMessageIdentifier");
    public static final Map<Field, FieldMetaData> metaDataMap;
    private String key;

    public enum Field implements TFieldIdEnum {
        KEY((short) 1, "key");
        
        private static final Map<String, Field> NAME_MAP;
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Built once when the enum class loads, so findByName("key") returns KEY and any other
            // name returns null.
            NAME_MAP = new HashMap();
            Iterator it = EnumSet.allOf(Field.class).iterator();
            while (it.hasNext()) {
                Field field = (Field) it.next();
                NAME_MAP.put(field.getFieldName(), field);
            }
        }

        private Field(short s, String str) {
            this._thriftId = s;
            this._fieldName = str;
        }

        public static Field findByName(String str) {
            return NAME_MAP.get(str);
        }

        public static Field findByThriftId(int fieldId) {
            // Only id 1 maps to a field; findByThriftIdOrThrow turns the null for any other id
            // into an IllegalArgumentException.
            if (fieldId != 1) {
                return null;
            }
            return KEY;
        }

        public static Field findByThriftIdOrThrow(int fieldId) {
            Field field = findByThriftId(fieldId);
            if (field != null) {
                return field;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    static {
        EnumMap enumMap = new EnumMap(Field.class);
        enumMap.put(Field.KEY, new FieldMetaData("key", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        // Registers the unmodifiable map under this class with FieldMetaData when the class loads.
        FieldMetaData.addStructMetaDataMap(InAppMessageIdentifier.class, metaDataMap);
    }

    public InAppMessageIdentifier() {
    }

    public InAppMessageIdentifier(InAppMessageIdentifier inAppMessageIdentifier) {
        if (inAppMessageIdentifier.isSetKey()) {
            // The String reference is shared, which is enough for deepCopy because strings are
            // immutable.
            this.key = inAppMessageIdentifier.key;
        }
    }

    public void clear() {
        this.key = null;
    }

    @Override
    public int compareTo(InAppMessageIdentifier inAppMessageIdentifier) {
        int keyComparison;
        if (!InAppMessageIdentifier.class.equals(inAppMessageIdentifier.getClass())) {
            // Both operands here are this class's own name, so an argument of a different runtime
            // class compares as 0; a null argument throws NullPointerException at getClass.
            return InAppMessageIdentifier.class.getName().compareTo(InAppMessageIdentifier.class.getName());
        }
        // Boolean orders false before true, so an unset key sorts first: unset against set gives
        // -1, set against unset gives 1.
        int keySetComparison = Boolean.valueOf(isSetKey()).compareTo(Boolean.valueOf(inAppMessageIdentifier.isSetKey()));
        if (keySetComparison != 0) {
            return keySetComparison;
        }
        // Reached only when both keys are set or both unset; both unset gives 0, otherwise String
        // order decides, e.g. "a" against "b" gives a negative value.
        if (!isSetKey() || (keyComparison = this.key.compareTo(inAppMessageIdentifier.key)) == 0) {
            return 0;
        }
        return keyComparison;
    }

    public InAppMessageIdentifier deepCopy() {
        return new InAppMessageIdentifier(this);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before any field is read.
        if (!(obj instanceof InAppMessageIdentifier)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        InAppMessageIdentifier inAppMessageIdentifier = (InAppMessageIdentifier) obj;
        boolean isSetKey = isSetKey();
        boolean otherIsSetKey = inAppMessageIdentifier.isSetKey();
        // Two instances without a key are equal; if only one has a key they differ.
        if (isSetKey || otherIsSetKey) {
            if (!isSetKey || !otherIsSetKey) {
                return false;
            }
            if (!this.key.equals(inAppMessageIdentifier.key)) {
                return false;
            }
        }
        return true;
    }

    public TFieldIdEnum fieldForId(int fieldId) {
        return findFieldForId(fieldId);
    }

    public Field findFieldForId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    public Object getFieldValue(TFieldIdEnum tFieldIdEnum) {
        return getFieldValue((Field) tFieldIdEnum);
    }

    public Object getFieldValue(Field field) {
        // Ordinal 0 is KEY, the only constant, so the throw below is unreachable for a non-null
        // Field. A null argument throws NullPointerException here, not IllegalArgumentException.
        if (field.ordinal() == 0) {
            return getKey();
        }
        throw new IllegalStateException();
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal objects on equal hashes, but every instance lands in the
        // same hash bucket.
        return 0;
    }

    public boolean isSet(TFieldIdEnum tFieldIdEnum) {
        return isSet((Field) tFieldIdEnum);
    }

    public boolean isSet(Field field) {
        // Unlike getFieldValue, a null field is rejected with IllegalArgumentException rather than
        // a NullPointerException.
        if (field == null) {
            throw new IllegalArgumentException();
        } else if (field.ordinal() == 0) {
            return isSetKey();
        } else {
            throw new IllegalStateException();
        }
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte fieldType = field.type;
            // a field type of 0 marks the end of the struct
            if (fieldType != 0) {
                short fieldId = field.id;
                if (fieldId != 1) {
                    // Unknown field ids are skipped with an unlimited depth, so streams carrying
                    // extra fields still parse.
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                } else if (fieldType == 11) {
                    // The key is not cleared before reading, so a stream without field 1 leaves
                    // any earlier key in place.
                    this.key = tProtocol.readString();
                } else {
                    // Field 1 with a non-string type is skipped, also leaving the previous key
                    // unchanged.
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    public void setFieldValue(TFieldIdEnum tFieldIdEnum, Object value) {
        setFieldValue((Field) tFieldIdEnum, value);
    }

    public void setFieldValue(Field field, Object value) {
        // Any other ordinal is ignored without error; a null value unsets the key instead of
        // storing null through setKey.
        if (field.ordinal() != 0) {
            return;
        }
        if (value == null) {
            unsetKey();
        } else {
            setKey((String) value);
        }
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setKeyIsSet(boolean value) {
        // Passing true changes nothing, because being set is derived only from the key being
        // non-null.
        if (!value) {
            this.key = null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("InAppMessageIdentifier(");
        if (isSetKey()) {
            sb.append("key:");
            String str = this.key;
            if (str == null) {
                sb.append("null");
            } else {
                sb.append(str);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetKey() {
        this.key = null;
    }

    public void write(TProtocol tProtocol) throws TException {
        // A protocol that is not a TBinaryProtocol fails here with ClassCastException before
        // anything is written.
        TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
        if (binaryProtocol == null) {
            throw new NullPointerException();
        }
        if (isSetKey()) {
            tProtocol.writeFieldBegin(KEY_FIELD_DESC);
            tProtocol.writeString(this.key);
        }
        // writes the field stop marker
        binaryProtocol.writeByte((byte) 0);
    }
}
