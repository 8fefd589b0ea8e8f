/*
 * Wraps the single optional MessageResponse argument of the processServerResponse call and moves
 * it to and from a Thrift protocol. The Field enum resolves field id 1 or the name "response" to
 * that field, and metaDataMap registers it with the Thrift runtime as a nested struct. All the
 * accessors treat a null response as unset. read builds a fresh MessageResponse and lets it read
 * its own fields from the stream, and write hands the protocol to the response's own write.
 * Copying, equals and compareTo likewise defer to MessageResponse for the nested value.
 */
package com.evernote.messaging.args;

import com.evernote.inappmessage.MessageResponse;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import app.text.TextHelpers;

/**
 * Thrift arguments of the processServerResponse call.
 */

public class ProcessServerResponseArgs implements Serializable, Cloneable, Comparable<ProcessServerResponseArgs>{
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("processServerResponse_args");
    /**
     * Header for field 1, typed as a struct (12), the same type read checks before decoding a
     * MessageResponse.
     */
    private static final com.evernote.thrift.protocol.TField FIELD_DESC = new com.evernote.thrift.protocol.TField("response", (byte) 12, (short) 1);
    /**
     * The only state; null means no response was given.
     */
    private MessageResponse response;



    /**
     * Filled once in the static block below and exposed only read-only.
     */
    public static final Map<Field, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    /**
     * The fields of this struct, looked up by thrift id or by name.
     */
    public enum Field implements com.evernote.thrift.TFieldIdEnum {
        RESPONSE((short) 1, "response");

        private final short _thriftId;
        private final String _fieldName;
        /**
         * Filled from the static block below, after all constants exist, since enum constructors
         * cannot touch static fields.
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
         * Yields null for any name other than "response".
         */
        public static Field findByName(String name) {
            return (Field) BY_NAME.get(name);
        }

        /**
         * Accepts an int so short protocol ids widen into it; any id other than 1 gives null.
         */
        public static Field findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Throws IllegalArgumentException, with a message built from the id, where findByThriftId
         * would return null.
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
            // Indexes each constant by its field name, so "response" maps to RESPONSE.
            for (Object o : EnumSet.allOf(Field.class)) {
                final Field it = (Field)o;
                BY_NAME.put(it.getFieldName(), it);
            }
        }
    }

    static {
        Map<Field, com.evernote.thrift.meta_data.FieldMetaData> map = new EnumMap<>(Field.class);
        // Records the field as a nested struct of type MessageResponse.
        map.put(Field.RESPONSE, new com.evernote.thrift.meta_data.FieldMetaData("response", (byte) 3, new com.evernote.thrift.meta_data.StructMetaData((byte) 12, MessageResponse.class)));
        metaDataMap = Collections.unmodifiableMap(map);
        // Registers this metadata with the Thrift runtime once, when the class is initialized.
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(ProcessServerResponseArgs.class, metaDataMap);
    }

    public ProcessServerResponseArgs() {}

    public ProcessServerResponseArgs(MessageResponse response) {
        this();
        this.response = response;
    }

    /**
     * Performs a deep copy of {@link ProcessServerResponseArgs}.
     */
    public ProcessServerResponseArgs(ProcessServerResponseArgs other) {
        if (other.isSetResponse()) {
            // Builds a new MessageResponse from other's instead of sharing the same object.
            response = new MessageResponse(other.response);
        }
    }

    public ProcessServerResponseArgs deepCopy() {
        return new ProcessServerResponseArgs(this);
    }

    public void clear() {
        response = null;
    }

    public MessageResponse getResponse() {
        return response;
    }

    public void setResponse(MessageResponse response) {
        this.response = response;
    }

    public void unsetResponse() {
        response = null;
    }

    // Returns true if field response is set (has been assigned a value) and false otherwise
    public boolean isSetResponse() {
        return response != null;
    }

    /**
     * Set means non-null, so true changes nothing and only false has an effect, clearing the
     * response.
     */
    public void setResponseIsSet(boolean value) {
        if (!value) {
            response = null;
        }
    }

    /**
     * Throws ClassCastException if given a field id enum belonging to another struct.
     */
    public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
        return getFieldValue((Field) field);
    }

    public Object getFieldValue(Field field) {
        // A null field makes this switch throw NullPointerException.
        switch (field) {
            case RESPONSE:
                return getResponse();
        }
        throw new IllegalStateException();
    }

    public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
        setFieldValue((Field) field, value);
    }

    public void setFieldValue(Field field, Object value) {
        switch (field) {
            case RESPONSE:
                // Null clears the field instead of storing it, so the field then counts as unset.
                if (value == null) {
                    unsetResponse();
                } else {
                    setResponse((MessageResponse) value);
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
        // Null is rejected with IllegalArgumentException before the switch could throw
        // NullPointerException.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case RESPONSE:
                return isSetResponse();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        // instanceof also rejects null.
        if (!(that instanceof ProcessServerResponseArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ProcessServerResponseArgs args = (ProcessServerResponseArgs) that;
        boolean thisPresent = response != null;
        boolean thatPresent = args.response != null;
        // Two instances without a response are equal.
        if (!thisPresent && !thatPresent) {
            return true;
        }
        if (!thisPresent || !thatPresent) {
            return false;
        }
        // Equality of set responses is decided by MessageResponse.equals.
        if (!response.equals(args.response)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(ProcessServerResponseArgs other) {
        if (!ProcessServerResponseArgs.class.equals(other.getClass())) {
            return ProcessServerResponseArgs.class.getName().compareTo(ProcessServerResponseArgs.class.getName());
        }
        int lastComparison = 0;
        // Unset sorts first: this unset against other set gives false.compareTo(true), which is
        // -1.
        lastComparison = Boolean.valueOf(isSetResponse()).compareTo(other.isSetResponse());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResponse()) {
            // Both responses are set here, and their order comes from MessageResponse.compareTo.
            lastComparison = response.compareTo(other.response);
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
        // Consumes fields until one of type 0 ends the struct; a repeated id 1 replaces the
        // earlier response.
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case 1:
                    // An id-1 field that is not a struct is skipped rather than parsed.
                    if (field.type != (byte) 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // A new instance is read each time, so no data from an earlier response
                        // carries over.
                        response = new MessageResponse();
                        response.read(iprot);
                        break;
                    }
                default:
                    // Other ids are skipped, with Integer.MAX_VALUE as the allowed nesting depth,
                    // so unknown fields do not end the read.
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if ((com.evernote.thrift.protocol.TBinaryProtocol) oprot == null) {
            throw null;
        }
        // Writes nothing for the field when the response is unset, which a reader starting from a
        // fresh instance treats as absent.
        if (response != null) {
            oprot.writeFieldBegin(FIELD_DESC);
            // The nested struct writes its own contents to the same protocol.
            response.write(oprot);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderTwo("processServerResponse_args(", "response:");
        // An unset response prints as the word null, so toString is never called on null.
        if (response == null) {
            sb.append("null");
        } else {
            sb.append(response);
        }
        sb.append(")");
        return sb.toString();
    }
}
