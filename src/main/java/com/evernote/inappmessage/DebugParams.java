/*
 * Holds six boolean debug flags and one long millisecond value as a Thrift struct whose fields are
 * all optional, pairing each value with a presence bit in __isset_vector. Setters store a value
 * and raise its bit, while the unset methods and clear drop bits. read, write, equals, compareTo
 * and toString all consult those bits, so an unset field counts as absent whatever value it
 * stores. read fills members from a protocol by numeric field id, and write emits only set fields
 * in id order. The nested Field enum maps ids and names onto the generic getFieldValue,
 * setFieldValue and isSet accessors.
 */
package com.evernote.inappmessage;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import app.text.TextHelpers;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the raw Comparable, so compareTo(Object) casts its argument. Comparing against any
 * other type throws ClassCastException.
 */
public class DebugParams implements Serializable, Cloneable, Comparable {
    /**
     * Wire descriptors used only by write. Each carries the field name, a type code and the
     * numeric id that read switches on.
     */
    private static final TField ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC;
    private static final TField API_LOGGING_FIELD_DESC;
    private static final TField COOLDOWN_PERIOD_MILLIS_FIELD_DESC;
    private static final TField DATA_LOGGING_FIELD_DESC;
    private static final TField FREQUENT_SYNCS_FIELD_DESC;
    /**
     * Built once in the static block with one entry per Field constant and shared by all
     * instances.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;
    private static final TStruct STRUCT_DESC;
    private static final TField STATE_LOGGING_FIELD_DESC;
    private static final TField SYNC_LOGGING_FIELD_DESC;

    /**
     * Presence bits, indexed 0 to 6 in Field declaration order. Primitives cannot be null, so
     * these bits are the only record of absence. A false or 0 value with its bit clear is skipped
     * by write, equals, compareTo and toString.
     */
    private boolean[] __isset_vector = new boolean[7];
    private boolean alwaysProcessServerResponse;
    private boolean apiLogging;
    /**
     * The only 64-bit member. It is read with readI64 and written with writeI64, while every other
     * member uses readBool and writeBool.
     */
    private long cooldownPeriodMillis;
    private boolean dataLogging;
    private boolean frequentSyncs;
    private boolean stateLogging;
    private boolean syncLogging;

    static {
        // Runs once at class load. The ids given to each TField must match the case labels in read
        // and the ids in Field, or written data would be read back into a different member.
        Class<DebugParams> cls = DebugParams.class;
        STRUCT_DESC = new TStruct("DebugParams");
        API_LOGGING_FIELD_DESC = new TField("apiLogging", (byte) 2, (short) 1);
        DATA_LOGGING_FIELD_DESC = new TField("dataLogging", (byte) 2, (short) 2);
        STATE_LOGGING_FIELD_DESC = new TField("stateLogging", (byte) 2, (short) 3);
        SYNC_LOGGING_FIELD_DESC = new TField("syncLogging", (byte) 2, (short) 4);
        FREQUENT_SYNCS_FIELD_DESC = new TField("frequentSyncs", (byte) 2, (short) 5);
        COOLDOWN_PERIOD_MILLIS_FIELD_DESC = new TField("cooldownPeriodMillis", (byte) 10, (short) 6);
        ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC = new TField("alwaysProcessServerResponse", (byte) 2, (short) 7);
        // Metadata is keyed by Field and wrapped as unmodifiable, so callers of metaDataMap
        // cannot alter it. It is also registered globally for this class.
        EnumMap enumMap = new EnumMap(Field.class);
        enumMap.put(Field.API_LOGGING, new FieldMetaData("apiLogging", (byte) 2, new FieldValueMetaData((byte) 2)));
        enumMap.put(Field.DATA_LOGGING, new FieldMetaData("dataLogging", (byte) 2, new FieldValueMetaData((byte) 2)));
        enumMap.put(Field.STATE_LOGGING, new FieldMetaData("stateLogging", (byte) 2, new FieldValueMetaData((byte) 2)));
        enumMap.put(Field.SYNC_LOGGING, new FieldMetaData("syncLogging", (byte) 2, new FieldValueMetaData((byte) 2)));
        enumMap.put(Field.FREQUENT_SYNCS, new FieldMetaData("frequentSyncs", (byte) 2, new FieldValueMetaData((byte) 2)));
        enumMap.put(Field.COOLDOWN_PERIOD_MILLIS, new FieldMetaData("cooldownPeriodMillis", (byte) 2, new FieldValueMetaData((byte) 10)));
        enumMap.put(Field.ALWAYS_PROCESS_SERVER_RESPONSE, new FieldMetaData("alwaysProcessServerResponse", (byte) 2, new FieldValueMetaData((byte) 2)));
        Map<Field, FieldMetaData> unmodifiableMap = Collections.unmodifiableMap(enumMap);
        metaDataMap = unmodifiableMap;
        FieldMetaData.addStructMetaDataMap(cls, unmodifiableMap);
    }

    /**
     * Leaves every presence bit false and every value at its Java default, so a new instance
     * writes as a struct holding only the stop field.
     */
    public DebugParams() {
    }

    /**
     * Clears each bit and resets each value to false or 0, returning the object to the state of a
     * newly constructed one.
     */
    public void clear() {
        setApiLoggingIsSet(false);
        this.apiLogging = false;
        setDataLoggingIsSet(false);
        this.dataLogging = false;
        setStateLoggingIsSet(false);
        this.stateLogging = false;
        setSyncLoggingIsSet(false);
        this.syncLogging = false;
        setFrequentSyncsIsSet(false);
        this.frequentSyncs = false;
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
        setAlwaysProcessServerResponseIsSet(false);
        this.alwaysProcessServerResponse = false;
    }

    /**
     * Casts and delegates to compareTo(DebugParams). A non-DebugParams argument throws
     * ClassCastException, and a null one throws NullPointerException inside the typed method.
     */
    @Override
    public int compareTo(Object obj) {
        return compareTo((DebugParams) obj);
    }

    /**
     * Delegates to the copy constructor, which gives the copy its own presence array, so later set
     * or unset calls on either object leave the other unchanged.
     */
    public DebugParams deepCopy() {
        return new DebugParams(this);
    }

    /**
     * Compares field by field in id order. For each field, both must be unset, or both set with
     * equal values; a stored value behind a clear bit is ignored. Example: after
     * a.setApiLogging(false), a fresh b differs from a because only a has bit 0 set, even though
     * both hold false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DebugParams)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        DebugParams other = (DebugParams) obj;
        boolean isSetApiLogging = isSetApiLogging();
        boolean otherIsSetApiLogging = other.isSetApiLogging();
        // This condition is false only when both sides are unset, or both are set with the same
        // value. Every other combination ends the comparison with false.
        if ((isSetApiLogging || otherIsSetApiLogging) && (!isSetApiLogging || !otherIsSetApiLogging || this.apiLogging != other.apiLogging)) {
            return false;
        }
        boolean isSetDataLogging = isSetDataLogging();
        boolean otherIsSetDataLogging = other.isSetDataLogging();
        if ((isSetDataLogging || otherIsSetDataLogging) && (!isSetDataLogging || !otherIsSetDataLogging || this.dataLogging != other.dataLogging)) {
            return false;
        }
        boolean isSetStateLogging = isSetStateLogging();
        boolean otherIsSetStateLogging = other.isSetStateLogging();
        if ((isSetStateLogging || otherIsSetStateLogging) && (!isSetStateLogging || !otherIsSetStateLogging || this.stateLogging != other.stateLogging)) {
            return false;
        }
        boolean isSetSyncLogging = isSetSyncLogging();
        boolean otherIsSetSyncLogging = other.isSetSyncLogging();
        if ((isSetSyncLogging || otherIsSetSyncLogging) && (!isSetSyncLogging || !otherIsSetSyncLogging || this.syncLogging != other.syncLogging)) {
            return false;
        }
        boolean isSetFrequentSyncs = isSetFrequentSyncs();
        boolean otherIsSetFrequentSyncs = other.isSetFrequentSyncs();
        if ((isSetFrequentSyncs || otherIsSetFrequentSyncs) && (!isSetFrequentSyncs || !otherIsSetFrequentSyncs || this.frequentSyncs != other.frequentSyncs)) {
            return false;
        }
        boolean isSetCooldownPeriodMillis = isSetCooldownPeriodMillis();
        boolean otherIsSetCooldownPeriodMillis = other.isSetCooldownPeriodMillis();
        if ((isSetCooldownPeriodMillis || otherIsSetCooldownPeriodMillis) && (!isSetCooldownPeriodMillis || !otherIsSetCooldownPeriodMillis || this.cooldownPeriodMillis != other.cooldownPeriodMillis)) {
            return false;
        }
        boolean isSetAlwaysProcessServerResponse = isSetAlwaysProcessServerResponse();
        boolean otherIsSetAlwaysProcessServerResponse = other.isSetAlwaysProcessServerResponse();
        // The last field uses the same rule, turned into a single return that is true only when
        // all seven fields passed.
        return !(isSetAlwaysProcessServerResponse || otherIsSetAlwaysProcessServerResponse) || (isSetAlwaysProcessServerResponse && otherIsSetAlwaysProcessServerResponse && this.alwaysProcessServerResponse == other.alwaysProcessServerResponse);
    }

    /**
     * Returns null for any id outside 1 to 7, through Field.findByThriftId.
     */
    public TFieldIdEnum fieldForId(int fieldId) {
        return fieldEnumForId(fieldId);
    }

    /**
     * Returns the stored value even when the field is unset, so call isSetCooldownPeriodMillis to
     * tell an explicit 0 from an absent value.
     */
    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    /**
     * The field must be a Field constant, or the cast throws ClassCastException.
     */
    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((Field) field);
    }

    /**
     * Like the other boolean getters, returns false both when unset and when set to false. The
     * matching isSet method tells the two apart.
     */
    public boolean isAlwaysProcessServerResponse() {
        return this.alwaysProcessServerResponse;
    }

    public boolean isApiLogging() {
        return this.apiLogging;
    }

    public boolean isDataLogging() {
        return this.dataLogging;
    }

    public boolean isFrequentSyncs() {
        return this.frequentSyncs;
    }

    /**
     * The cast throws ClassCastException for a non-Field argument. A null argument passes the cast
     * and is rejected with IllegalArgumentException by isSet(Field).
     */
    public boolean isSet(TFieldIdEnum field) {
        return isSet((Field) field);
    }

    /**
     * Each field's isSet, setIsSet and unset methods all use the same index, equal to its Field
     * ordinal; here index 6 is ALWAYS_PROCESS_SERVER_RESPONSE.
     */
    public boolean isSetAlwaysProcessServerResponse() {
        return this.__isset_vector[6];
    }

    public boolean isSetApiLogging() {
        return this.__isset_vector[0];
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[5];
    }

    public boolean isSetDataLogging() {
        return this.__isset_vector[1];
    }

    public boolean isSetFrequentSyncs() {
        return this.__isset_vector[4];
    }

    public boolean isSetStateLogging() {
        return this.__isset_vector[2];
    }

    public boolean isSetSyncLogging() {
        return this.__isset_vector[3];
    }

    public boolean isStateLogging() {
        return this.stateLogging;
    }

    public boolean isSyncLogging() {
        return this.syncLogging;
    }

    /**
     * Reads fields until the stop field and stores each recognised one, marking it as set. Members
     * missing from the input keep whatever value and presence bit they already had, so call clear
     * first to load a fresh struct into a reused object.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is the stop marker that ends the struct's field list. The method returns at
            // once without reading anything else.
            if (fieldType == 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    // Type code 2 is the one consumed with readBool. A field carrying the right id
                    // but another type is skipped rather than misread, and its member stays as it
                    // was.
                    if (fieldType == 2) {
                        this.apiLogging = tProtocol.readBool();
                        setApiLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (fieldType == 2) {
                        this.dataLogging = tProtocol.readBool();
                        setDataLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (fieldType == 2) {
                        this.stateLogging = tProtocol.readBool();
                        setStateLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (fieldType == 2) {
                        this.syncLogging = tProtocol.readBool();
                        setSyncLoggingIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (fieldType == 2) {
                        this.frequentSyncs = tProtocol.readBool();
                        setFrequentSyncsIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    // Only field 6 expects type code 10, read as a 64-bit integer.
                    if (fieldType == 10) {
                        this.cooldownPeriodMillis = tProtocol.readI64();
                        setCooldownPeriodMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (fieldType == 2) {
                        this.alwaysProcessServerResponse = tProtocol.readBool();
                        setAlwaysProcessServerResponseIsSet(true);
                    } else {
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped the same way, so extra fields in the input are
                    // consumed and ignored instead of causing an error.
                    TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Each setter stores the value and raises its presence bit. Even setting false or 0 makes the
     * field count as present in write, equals, compareTo and toString.
     */
    public void setAlwaysProcessServerResponse(boolean alwaysProcessServerResponse) {
        this.alwaysProcessServerResponse = alwaysProcessServerResponse;
        setAlwaysProcessServerResponseIsSet(true);
    }

    /**
     * Changes only the presence bit and never the stored value. Clearing it hides the value from
     * serialization and comparison without resetting it.
     */
    public void setAlwaysProcessServerResponseIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setApiLogging(boolean apiLogging) {
        this.apiLogging = apiLogging;
        setApiLoggingIsSet(true);
    }

    public void setApiLoggingIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setDataLogging(boolean dataLogging) {
        this.dataLogging = dataLogging;
        setDataLoggingIsSet(true);
    }

    public void setDataLoggingIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * The cast throws ClassCastException for a non-Field argument; a null field fails inside
     * setFieldValue(Field).
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((Field) field, value);
    }

    public void setFrequentSyncs(boolean frequentSyncs) {
        this.frequentSyncs = frequentSyncs;
        setFrequentSyncsIsSet(true);
    }

    public void setFrequentSyncsIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setStateLogging(boolean stateLogging) {
        this.stateLogging = stateLogging;
        setStateLoggingIsSet(true);
    }

    public void setStateLoggingIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setSyncLogging(boolean syncLogging) {
        this.syncLogging = syncLogging;
        setSyncLoggingIsSet(true);
    }

    public void setSyncLoggingIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * Lists only set fields, in id order, as name:value pairs separated by ", ". The first flag
     * keeps a separator from leading the list. Example: with only dataLogging=true and
     * cooldownPeriodMillis=500 set, the result is DebugParams(dataLogging:true,
     * cooldownPeriodMillis:500), and a fresh instance gives DebugParams().
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DebugParams(");
        boolean first = true;
        if (isSetApiLogging()) {
            sb.append("apiLogging:");
            sb.append(this.apiLogging);
            first = false;
        }
        if (isSetDataLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("dataLogging:");
            sb.append(this.dataLogging);
            first = false;
        }
        if (isSetStateLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("stateLogging:");
            sb.append(this.stateLogging);
            first = false;
        }
        if (isSetSyncLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("syncLogging:");
            sb.append(this.syncLogging);
            first = false;
        }
        if (isSetFrequentSyncs()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("frequentSyncs:");
            sb.append(this.frequentSyncs);
            first = false;
        }
        if (isSetCooldownPeriodMillis()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
            first = false;
        }
        if (isSetAlwaysProcessServerResponse()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("alwaysProcessServerResponse:");
            // No update of first is needed after the last field, since nothing is appended after
            // it except the closing parenthesis.
            sb.append(this.alwaysProcessServerResponse);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Clears only the bit. The stored value stays, and it reappears in output if
     * setAlwaysProcessServerResponseIsSet(true) is called later.
     */
    public void unsetAlwaysProcessServerResponse() {
        this.__isset_vector[6] = false;
    }

    public void unsetApiLogging() {
        this.__isset_vector[0] = false;
    }

    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[5] = false;
    }

    public void unsetDataLogging() {
        this.__isset_vector[1] = false;
    }

    public void unsetFrequentSyncs() {
        this.__isset_vector[4] = false;
    }

    public void unsetStateLogging() {
        this.__isset_vector[2] = false;
    }

    public void unsetSyncLogging() {
        this.__isset_vector[3] = false;
    }

    /**
     * Writes a struct containing only the set fields, in ascending id order, then a stop field. A
     * null protocol raises NullPointerException before anything is written.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (tProtocol == null) {
            throw null;
        }
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (isSetApiLogging()) {
            // Boolean values are written with the protocol's own bool encoding, which matches the
            // readBool branches in read().
            tProtocol.writeFieldBegin(API_LOGGING_FIELD_DESC);
            tProtocol.writeBool(this.apiLogging);
            tProtocol.writeFieldEnd();
        }
        if (isSetDataLogging()) {
            tProtocol.writeFieldBegin(DATA_LOGGING_FIELD_DESC);
            tProtocol.writeBool(this.dataLogging);
            tProtocol.writeFieldEnd();
        }
        if (isSetStateLogging()) {
            tProtocol.writeFieldBegin(STATE_LOGGING_FIELD_DESC);
            tProtocol.writeBool(this.stateLogging);
            tProtocol.writeFieldEnd();
        }
        if (isSetSyncLogging()) {
            tProtocol.writeFieldBegin(SYNC_LOGGING_FIELD_DESC);
            tProtocol.writeBool(this.syncLogging);
            tProtocol.writeFieldEnd();
        }
        if (isSetFrequentSyncs()) {
            tProtocol.writeFieldBegin(FREQUENT_SYNCS_FIELD_DESC);
            tProtocol.writeBool(this.frequentSyncs);
            tProtocol.writeFieldEnd();
        }
        if (isSetCooldownPeriodMillis()) {
            tProtocol.writeFieldBegin(COOLDOWN_PERIOD_MILLIS_FIELD_DESC);
            // Written as a 64-bit integer, matching the type code in its descriptor and the
            // readI64 branch that read takes for id 6.
            tProtocol.writeI64(this.cooldownPeriodMillis);
            tProtocol.writeFieldEnd();
        }
        if (isSetAlwaysProcessServerResponse()) {
            tProtocol.writeFieldBegin(ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC);
            tProtocol.writeBool(this.alwaysProcessServerResponse);
            tProtocol.writeFieldEnd();
        }
        // field stop marker
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    /**
     * Maps each numeric Thrift id and name to a constant. Declaration order fixes the ordinals
     * that getFieldValue, isSet and setFieldValue switch on, and those ordinals equal the
     * presence-bit indexes.
     */
    public enum Field implements TFieldIdEnum {
        API_LOGGING((short) 1, "apiLogging"),
        DATA_LOGGING((short) 2, "dataLogging"),
        STATE_LOGGING((short) 3, "stateLogging"),
        SYNC_LOGGING((short) 4, "syncLogging"),
        FREQUENT_SYNCS((short) 5, "frequentSyncs"),
        COOLDOWN_PERIOD_MILLIS((short) 6, "cooldownPeriodMillis"),
        ALWAYS_PROCESS_SERVER_RESPONSE((short) 7, "alwaysProcessServerResponse");

        /**
         * Filled once by the static block below. Every field name is distinct, so each put adds a
         * new key.
         */
        private static final Map<String, Field> BY_NAME = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (Field field : EnumSet.allOf(Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        Field(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Returns null for an unknown name, and also for null, since a HashMap lookup of an absent
         * key gives null.
         */
        public static Field findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Returns null for any id outside 1 to 7. These cases must agree with the ids passed to
         * the constructors above.
         */
        public static Field findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return API_LOGGING;
                case 2:
                    return DATA_LOGGING;
                case 3:
                    return STATE_LOGGING;
                case 4:
                    return SYNC_LOGGING;
                case 5:
                    return FREQUENT_SYNCS;
                case 6:
                    return COOLDOWN_PERIOD_MILLIS;
                case 7:
                    return ALWAYS_PROCESS_SERVER_RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 9 throws IllegalArgumentException with a message
         * built around that id instead of returning null.
         */
        public static Field findByThriftIdOrThrow(int fieldId) {
            Field field = findByThriftId(fieldId);
            if (field != null) {
                return field;
            }
            throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", fieldId, " doesn't exist!"));
        }

        @Override // com.evernote.thrift.TFieldIdEnum
        public String getFieldName() {
            return this._fieldName;
        }

        @Override // com.evernote.thrift.TFieldIdEnum
        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    /**
     * Orders field by field in id order, and the first difference decides. An unset field sorts
     * before a set one because Boolean false compares below true; when both are set, their values
     * decide. Example: if only a has apiLogging set, Boolean.valueOf(true).compareTo(false) is
     * positive, so a sorts after b. A null argument throws NullPointerException at getClass.
     */
    public int compareTo(DebugParams other) {
        if (!DebugParams.class.equals(other.getClass())) {
            return DebugParams.class.getName().compareTo(DebugParams.class.getName());
        }
        int iCompareTo = Boolean.valueOf(isSetApiLogging()).compareTo(Boolean.valueOf(other.isSetApiLogging()));
        if (iCompareTo != 0) {
            return iCompareTo;
        }
        // The values are compared only when this side is set. The presence check just above
        // already guarantees the other side is set too.
        if (isSetApiLogging() && (iCompareTo = TBaseHelper.compareTo(this.apiLogging, other.apiLogging)) != 0) {
            return iCompareTo;
        }
        int iCompareTo2 = Boolean.valueOf(isSetDataLogging()).compareTo(Boolean.valueOf(other.isSetDataLogging()));
        if (iCompareTo2 != 0) {
            return iCompareTo2;
        }
        if (isSetDataLogging() && (iCompareTo2 = TBaseHelper.compareTo(this.dataLogging, other.dataLogging)) != 0) {
            return iCompareTo2;
        }
        int iCompareTo3 = Boolean.valueOf(isSetStateLogging()).compareTo(Boolean.valueOf(other.isSetStateLogging()));
        if (iCompareTo3 != 0) {
            return iCompareTo3;
        }
        if (isSetStateLogging() && (iCompareTo3 = TBaseHelper.compareTo(this.stateLogging, other.stateLogging)) != 0) {
            return iCompareTo3;
        }
        int iCompareTo4 = Boolean.valueOf(isSetSyncLogging()).compareTo(Boolean.valueOf(other.isSetSyncLogging()));
        if (iCompareTo4 != 0) {
            return iCompareTo4;
        }
        if (isSetSyncLogging() && (iCompareTo4 = TBaseHelper.compareTo(this.syncLogging, other.syncLogging)) != 0) {
            return iCompareTo4;
        }
        int iCompareTo5 = Boolean.valueOf(isSetFrequentSyncs()).compareTo(Boolean.valueOf(other.isSetFrequentSyncs()));
        if (iCompareTo5 != 0) {
            return iCompareTo5;
        }
        if (isSetFrequentSyncs() && (iCompareTo5 = TBaseHelper.compareTo(this.frequentSyncs, other.frequentSyncs)) != 0) {
            return iCompareTo5;
        }
        int iCompareTo6 = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(other.isSetCooldownPeriodMillis()));
        if (iCompareTo6 != 0) {
            return iCompareTo6;
        }
        if (isSetCooldownPeriodMillis() && (iCompareTo6 = TBaseHelper.compareTo(this.cooldownPeriodMillis, other.cooldownPeriodMillis)) != 0) {
            return iCompareTo6;
        }
        int iCompareTo7 = Boolean.valueOf(isSetAlwaysProcessServerResponse()).compareTo(Boolean.valueOf(other.isSetAlwaysProcessServerResponse()));
        if (iCompareTo7 != 0) {
            return iCompareTo7;
        }
        // Returns 0 only when all seven fields match in presence and, where set, in value.
        return (!isSetAlwaysProcessServerResponse() || (iCompareTo7 = TBaseHelper.compareTo(this.alwaysProcessServerResponse, other.alwaysProcessServerResponse)) == 0) ? 0 : iCompareTo7;
    }

    /**
     * Same as Field.findByThriftId: ids 1 to 7 map to constants and every other id gives null.
     */
    public Field fieldEnumForId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    /**
     * The case numbers are enum ordinals, not Thrift ids. Reordering the Field constants would
     * silently map fields to the wrong getters here, in isSet and in setFieldValue.
     */
    public Object getFieldValue(Field field) {
        // Values come back boxed, as a Long for COOLDOWN_PERIOD_MILLIS and a Boolean otherwise,
        // even when the field is unset. A null field throws NullPointerException at ordinal().
        switch (field.ordinal()) {
            case 0:
                return new Boolean(isApiLogging());
            case 1:
                return new Boolean(isDataLogging());
            case 2:
                return new Boolean(isStateLogging());
            case 3:
                return new Boolean(isSyncLogging());
            case 4:
                return new Boolean(isFrequentSyncs());
            case 5:
                return new Long(getCooldownPeriodMillis());
            case 6:
                return new Boolean(isAlwaysProcessServerResponse());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null is rejected with IllegalArgumentException before the switch. The default branch is not
     * reached by any of the seven declared constants.
     */
    public boolean isSet(Field field) {
        if (field != null) {
            switch (field.ordinal()) {
                case 0:
                    return isSetApiLogging();
                case 1:
                    return isSetDataLogging();
                case 2:
                    return isSetStateLogging();
                case 3:
                    return isSetSyncLogging();
                case 4:
                    return isSetFrequentSyncs();
                case 5:
                    return isSetCooldownPeriodMillis();
                case 6:
                    return isSetAlwaysProcessServerResponse();
                default:
                    throw new IllegalStateException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A null value unsets the field but leaves its stored value in place. Otherwise the value must
     * be a Boolean, or a Long for COOLDOWN_PERIOD_MILLIS, or the cast throws ClassCastException. A
     * null field throws NullPointerException at ordinal().
     */
    public void setFieldValue(Field field, Object value) {
        int ordinal = field.ordinal();
        if (ordinal == 0) {
            if (value == null) {
                unsetApiLogging();
                return;
            } else {
                setApiLogging(((Boolean) value).booleanValue());
                return;
            }
        }
        if (ordinal == 1) {
            if (value == null) {
                unsetDataLogging();
                return;
            } else {
                setDataLogging(((Boolean) value).booleanValue());
                return;
            }
        }
        if (ordinal == 2) {
            if (value == null) {
                unsetStateLogging();
                return;
            } else {
                setStateLogging(((Boolean) value).booleanValue());
                return;
            }
        }
        if (ordinal == 3) {
            if (value == null) {
                unsetSyncLogging();
                return;
            } else {
                setSyncLogging(((Boolean) value).booleanValue());
                return;
            }
        }
        if (ordinal == 4) {
            if (value == null) {
                unsetFrequentSyncs();
                return;
            } else {
                setFrequentSyncs(((Boolean) value).booleanValue());
                return;
            }
        }
        // The cooldown field, ordinal 5, is handled after this block. Any ordinal other than 0 to
        // 6 returns without changing anything.
        if (ordinal != 5) {
            if (ordinal == 6) {
                if (value == null) {
                    unsetAlwaysProcessServerResponse();
                    return;
                } else {
                    setAlwaysProcessServerResponse(((Boolean) value).booleanValue());
                    return;
                }
            }
            return;
        }
        if (value == null) {
            unsetCooldownPeriodMillis();
        } else {
            // Requires a Long. An Integer such as 500 fails this cast, so callers must pass 500L.
            setCooldownPeriodMillis(((Long) value).longValue());
        }
    }

    /**
     * Copies the presence bits into this object's own array, then each value. Both arrays hold
     * seven entries, and other must be non-null.
     */
    public DebugParams(DebugParams other) {
        boolean[] otherIsSet = other.__isset_vector;
        System.arraycopy(otherIsSet, 0, this.__isset_vector, 0, otherIsSet.length);
        this.apiLogging = other.apiLogging;
        this.dataLogging = other.dataLogging;
        this.stateLogging = other.stateLogging;
        this.syncLogging = other.syncLogging;
        this.frequentSyncs = other.frequentSyncs;
        this.cooldownPeriodMillis = other.cooldownPeriodMillis;
        this.alwaysProcessServerResponse = other.alwaysProcessServerResponse;
    }

    /**
     * Returns the same value for every instance, which stays consistent with equals whatever
     * fields are set.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
