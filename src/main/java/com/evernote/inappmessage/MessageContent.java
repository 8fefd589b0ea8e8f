/*
 * Holds a template URI and a JSON text of content variables as a Thrift struct with two optional
 * string fields, ids 1 and 2. A field counts as set exactly when it is non-null, so the unset and
 * is-set methods reduce to null checks and assignments, with no separate flag storage. The
 * ContentField enum maps ids and names to fields, and the generic setFieldValue, getFieldValue and
 * isSet dispatch on it. read fills the fields from a TProtocol and write emits only the set ones,
 * while equals and compareTo treat two unset fields alike.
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
import java.util.Map;

public class MessageContent implements Serializable, Cloneable, Comparable<MessageContent> {
    private static final TStruct STRUCT_DESC = new TStruct("MessageContent");
    /**
     * Descriptors used only by write, each giving the field name, Thrift type 11 (string) and
     * field id; read matches incoming fields on id and type alone, never on the name.
     */
    private static final TField TEMPLATE_URI_FIELD_DESC = new TField(
            "templateUri", (byte) 11, (short) 1);
    private static final TField CONTENT_VARIABLES_JSON_FIELD_DESC = new TField(
            "contentVariablesJson", (byte) 11, (short) 2);
    private String templateUri;
    private String contentVariablesJson;

    /**
     * Field ids and names for generic access: findByName looks up the map filled in the static
     * block, findByThriftId switches over the fixed ids, and both return null for anything
     * unknown.
     */
    public enum ContentField implements TFieldIdEnum {
        TEMPLATE_URI((short) 1, "templateUri"),
        CONTENT_VARIABLES_JSON((short) 2, "contentVariablesJson");
        
        private static final Map<String, ContentField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Runs once when the enum class initialises, after both constants exist, so the name
            // map holds every constant before any lookup.
            for (ContentField v : EnumSet.allOf(ContentField.class)) {
                BY_NAME.put(v.getFieldName(), v);
            }
        }

        private ContentField(short id, String name) {
            this._thriftId = id;
            this._fieldName = name;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static ContentField findByName(String name) {
            return (ContentField) BY_NAME.get(name);
        }

        public static ContentField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return TEMPLATE_URI;
                case 2:
                    return CONTENT_VARIABLES_JSON;
                default:
                    return null;
            }
        }

        /**
         * Wraps findByThriftId for callers that need a field. Example: fieldId 7 is unknown, so it
         * throws IllegalArgumentException with the message "Field 7 doesn't exist!".
         */
        public static ContentField findByThriftIdOrThrow(int fieldId) {
            ContentField field = findByThriftId(fieldId);
            if (field != null) {
                return field;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Field ");
            sb.append(fieldId);
            sb.append(" doesn't exist!");
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Built once in the static block as an EnumMap wrapped read-only, then registered through
     * FieldMetaData.addStructMetaDataMap under MessageContent.class. Value type 11 matches the
     * string type of the wire descriptors.
     */
    public static final Map<ContentField, FieldMetaData> metaDataMap;

    static {
        // requirement type 2 marks both fields as optional
        Map<ContentField, FieldMetaData> tmpMap = new EnumMap<>(ContentField.class);
        tmpMap.put(ContentField.TEMPLATE_URI,
                new FieldMetaData("templateUri", (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(ContentField.CONTENT_VARIABLES_JSON,
                new FieldMetaData("contentVariablesJson", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(MessageContent.class, metaDataMap);
    }

    public MessageContent() {
    }

    public String getTemplateUri() {
        return this.templateUri;
    }

    public void setTemplateUri(String templateUri) {
        this.templateUri = templateUri;
    }

    public void unsetTemplateUri() {
        this.templateUri = null;
    }

    public boolean isSetTemplateUri() {
        return this.templateUri != null;
    }

    /**
     * Passing true changes nothing, since a field becomes set only by assigning a non-null string;
     * the same holds for setContentVariablesJsonIsSet.
     */
    public void setTemplateUriIsSet(boolean value) {
        if (!value) {
            this.templateUri = null;
        }
    }

    public String getContentVariablesJson() {
        return this.contentVariablesJson;
    }

    public void setContentVariablesJson(String contentVariablesJson) {
        this.contentVariablesJson = contentVariablesJson;
    }

    public void unsetContentVariablesJson() {
        this.contentVariablesJson = null;
    }

    public boolean isSetContentVariablesJson() {
        return this.contentVariablesJson != null;
    }

    public void setContentVariablesJsonIsSet(boolean value) {
        if (!value) {
            this.contentVariablesJson = null;
        }
    }

    /**
     * Casts the generic id to ContentField, so an id enum from another struct throws
     * ClassCastException.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((ContentField) field, value);
    }

    /**
     * A null value unsets the field instead of storing it; a non-null value must be a String, or
     * the cast throws ClassCastException.
     */
    public void setFieldValue(ContentField field, Object value) {
        switch (field) {
            case TEMPLATE_URI:
                if (value == null) {
                    unsetTemplateUri();
                    return;
                } else {
                    setTemplateUri((String) value);
                    return;
                }
            case CONTENT_VARIABLES_JSON:
                if (value == null) {
                    unsetContentVariablesJson();
                    return;
                } else {
                    setContentVariablesJson((String) value);
                    return;
                }
            default:
                return;
        }
    }

    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((ContentField) field);
    }

    /**
     * Dispatches on ordinal, where 0 is TEMPLATE_URI and 1 is CONTENT_VARIABLES_JSON by
     * declaration order, so reordering the enum constants would send each field to the other
     * getter; isSet relies on the same order.
     */
    public Object getFieldValue(ContentField field) {
        int ordinal = field.ordinal();
        if (ordinal == 0) {
            return getTemplateUri();
        }
        if (ordinal == 1) {
            return getContentVariablesJson();
        }
        throw new IllegalStateException();
    }

    public boolean isSet(TFieldIdEnum field) {
        return isSet((ContentField) field);
    }

    /**
     * A null field throws IllegalArgumentException rather than reporting false.
     */
    public boolean isSet(ContentField field) {
        if (field != null) {
            int ordinal = field.ordinal();
            if (ordinal == 0) {
                return isSetTemplateUri();
            }
            if (ordinal == 1) {
                return isSetContentVariablesJson();
            }
            throw new IllegalStateException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * The copy shares the source's String objects; strings are immutable, so later setter calls on
     * either object do not affect the other. Unset fields stay null.
     */
    public MessageContent(MessageContent other) {
        if (other.isSetTemplateUri()) {
            this.templateUri = other.templateUri;
        }
        if (other.isSetContentVariablesJson()) {
            this.contentVariablesJson = other.contentVariablesJson;
        }
    }

    public MessageContent deepCopy() {
        return new MessageContent(this);
    }

    public void clear() {
        this.templateUri = null;
        this.contentVariablesJson = null;
    }

    /**
     * The instanceof test comes first, so null yields false before the identity shortcut is tried.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MessageContent)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        return equals((MessageContent) that);
    }

    /**
     * Each field must be unset on both sides, or set on both with equal strings. Example: both
     * templateUri "a", but contentVariablesJson null on one side and "{}" on the other, passes the
     * first check and returns false at the second.
     */
    public boolean equals(MessageContent that) {
        if (that == null) {
            return false;
        }
        boolean this_present_templateUri = isSetTemplateUri();
        boolean that_present_templateUri = that.isSetTemplateUri();
        if ((this_present_templateUri || that_present_templateUri) && (!this_present_templateUri || !that_present_templateUri || !this.templateUri.equals(that.templateUri))) {
            return false;
        }
        boolean this_present_contentVariablesJson = isSetContentVariablesJson();
        boolean that_present_contentVariablesJson = that.isSetContentVariablesJson();
        if (!this_present_contentVariablesJson && !that_present_contentVariablesJson) {
            return true;
        }
        if (this_present_contentVariablesJson && that_present_contentVariablesJson && this.contentVariablesJson.equals(that.contentVariablesJson)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Compares in field id order: for each field, set-ness first, where unset sorts before set
     * since Boolean false precedes true, then String order when both are set. Example: an object
     * with only contentVariablesJson set sorts before one with templateUri set, because the first
     * step already differs. Objects of different runtime classes are ordered by class name
     * instead.
     */
    public int compareTo(MessageContent other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetTemplateUri()).compareTo(Boolean.valueOf(other.isSetTemplateUri()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTemplateUri()) {
            int lastComparison2 = this.templateUri.compareTo(other.templateUri);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
        }
        int lastComparison3 = Boolean.valueOf(isSetContentVariablesJson()).compareTo(Boolean.valueOf(other.isSetContentVariablesJson()));
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetContentVariablesJson()) {
            int lastComparison4 = this.contentVariablesJson.compareTo(other.contentVariablesJson);
            if (lastComparison4 != 0) {
                return lastComparison4;
            }
        }
        return 0;
    }

    public ContentField fieldForId(int fieldId) {
        return ContentField.findByThriftId(fieldId);
    }

    /**
     * Reads fields in whatever order they arrive until the stop marker of type 0. A field is
     * stored only when its id is 1 or 2 and its type is 11 (string); any other id or a mismatched
     * type is skipped, leaving the current value untouched. Fields absent from the input also keep
     * their prior values, so reading into a fresh or cleared instance gives just the decoded data.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            byte fieldType = schemeField.type;
            if (fieldType == 0) {
                return;
            }
            short fieldId = schemeField.id;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    // Skipping consumes the whole value, at any nesting depth given the
                    // Integer.MAX_VALUE limit, so the next readFieldBegin starts at the following
                    // field header.
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                } else if (fieldType == 11) {
                    this.contentVariablesJson = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == 11) {
                this.templateUri = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Only set fields are written, so a null field stays absent after a round trip. The struct
     * is closed with a field stop marker written through the given protocol.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetTemplateUri()) {
            oprot.writeFieldBegin(TEMPLATE_URI_FIELD_DESC);
            oprot.writeString(this.templateUri);
            oprot.writeFieldEnd();
        }
        if (isSetContentVariablesJson()) {
            oprot.writeFieldBegin(CONTENT_VARIABLES_JSON_FIELD_DESC);
            oprot.writeString(this.contentVariablesJson);
            oprot.writeFieldEnd();
        }
        // field stop marker
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Set fields appear in id order, and first decides whether a ", " is needed. Example:
     * templateUri "t" and contentVariablesJson "{}" print MessageContent(templateUri:t,
     * contentVariablesJson:{}); with neither set it prints MessageContent().
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("MessageContent(");
        boolean first = true;
        if (isSetTemplateUri()) {
            sb.append("templateUri:");
            String str = this.templateUri;
            if (str == null) {
                sb.append("null");
            } else {
                sb.append(str);
            }
            first = false;
        }
        if (isSetContentVariablesJson()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("contentVariablesJson:");
            String str = this.contentVariablesJson;
            if (str == null) {
                sb.append("null");
            } else {
                sb.append(str);
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
