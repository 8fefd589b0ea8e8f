/*
 * Carries a reply made of a list of InAppMessage structs, a request GUID string and a Config
 * struct, as a Thrift struct with three optional fields, ids 1 to 3. As in MessageContent, each
 * field is set exactly when non-null. The ResponseField enum maps ids and names to fields for the
 * generic setFieldValue, getFieldValue and isSet. read and write recurse into the nested
 * InAppMessage and Config values through their own read and write on the same protocol, and equals
 * and compareTo likewise defer to those types for nested values.
 */
package com.evernote.inappmessage;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.ListMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageResponse implements Serializable, Cloneable, Comparable<MessageResponse> {
    /**
     * Declared out of id order, but write emits fields as messages (1, type 15 list),
     * messageRequestGuid (2, type 11 string), then config (3, type 12 struct).
     */
    private static final TField CONFIG_FIELD_DESC = new TField(
            "config", (byte) 12, (short) 3);
    private static final TField MESSAGES_FIELD_DESC = new TField(
            "messages", (byte) 15, (short) 1);
    private static final TField MESSAGE_REQUEST_GUID_FIELD_DESC = new TField(
            "messageRequestGuid", (byte) 11, (short) 2);
    private static final TStruct STRUCT_DESC = new TStruct("MessageResponse");
    /**
     * Null means unset for each field. setMessages and getMessages pass the list itself, so
     * changes made through the caller's reference show up in this object and the reverse.
     */
    private Config config;
    private List<InAppMessage> messages;
    private String messageRequestGuid;

    /**
     * Declared in id order, so each constant's ordinal is its id minus one; getFieldValue and
     * isSet dispatch on that ordinal, so the constants must not be reordered.
     */
    public enum ResponseField implements TFieldIdEnum {
        MESSAGES((short) 1, "messages"),
        MESSAGE_REQUEST_GUID((short) 2, "messageRequestGuid"),
        CONFIG((short) 3, "config");
        
        private static final Map<String, ResponseField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (ResponseField v : EnumSet.allOf(ResponseField.class)) {
                BY_NAME.put(v.getFieldName(), v);
            }
        }

        private ResponseField(short id, String name) {
            this._thriftId = id;
            this._fieldName = name;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static ResponseField findByName(String name) {
            return (ResponseField) BY_NAME.get(name);
        }

        /**
         * Example: 3 yields CONFIG, while 0 or 4 yields null; findByThriftIdOrThrow turns that
         * null into an IllegalArgumentException naming the id.
         */
        public static ResponseField findByThriftId(int fieldId) {
            if (fieldId == 1) {
                return MESSAGES;
            }
            if (fieldId == 2) {
                return MESSAGE_REQUEST_GUID;
            }
            if (fieldId != 3) {
                return null;
            }
            return CONFIG;
        }

        public static ResponseField findByThriftIdOrThrow(int fieldId) {
            ResponseField field = findByThriftId(fieldId);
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
     * Read-only and registered globally for this class. MESSAGES is described as a list of
     * InAppMessage structs, and CONFIG as a Config struct.
     */
    public static final Map<ResponseField, FieldMetaData> metaDataMap;

    static {
        // requirement type 2 marks all fields as optional
        Map<ResponseField, FieldMetaData> tmpMap = new EnumMap<>(ResponseField.class);
        // The GUID metadata adds the typedef name MessageRequestGuid to string type 11, unlike the
        // plain string metadata in MessageContent.
        tmpMap.put(ResponseField.MESSAGES,
                new FieldMetaData("messages", (byte) 2,
                        new ListMetaData((byte) 15, new StructMetaData((byte) 12, InAppMessage.class))));
        tmpMap.put(ResponseField.MESSAGE_REQUEST_GUID,
                new FieldMetaData("messageRequestGuid", (byte) 2,
                        new FieldValueMetaData((byte) 11, "MessageRequestGuid")));
        tmpMap.put(ResponseField.CONFIG,
                new FieldMetaData("config", (byte) 2, new StructMetaData((byte) 12, Config.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(MessageResponse.class, metaDataMap);
    }

    public MessageResponse() {
    }

    /**
     * An unset list counts as empty, so this returns 0 rather than failing.
     */
    public int getMessagesSize() {
        List<InAppMessage> list = this.messages;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Unlike getMessagesSize, an unset list gives null instead of an empty iterator, so callers
     * check before iterating.
     */
    public Iterator<InAppMessage> getMessagesIterator() {
        List<InAppMessage> list = this.messages;
        return list == null ? null : list.iterator();
    }

    /**
     * Creates an ArrayList on first use, which also makes isSetMessages true; later calls append
     * to whatever list is held, including one passed to setMessages.
     */
    public void addToMessages(InAppMessage elem) {
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        this.messages.add(elem);
    }

    public List<InAppMessage> getMessages() {
        return this.messages;
    }

    public void setMessages(List<InAppMessage> messages) {
        this.messages = messages;
    }

    public void unsetMessages() {
        this.messages = null;
    }

    public boolean isSetMessages() {
        return this.messages != null;
    }

    /**
     * Passing true does nothing; a field becomes set only by assigning a non-null value. The GUID
     * and config variants below behave the same.
     */
    public void setMessagesIsSet(boolean value) {
        if (!value) {
            this.messages = null;
        }
    }

    public String getMessageRequestGuid() {
        return this.messageRequestGuid;
    }

    public void setMessageRequestGuid(String messageRequestGuid) {
        this.messageRequestGuid = messageRequestGuid;
    }

    public void unsetMessageRequestGuid() {
        this.messageRequestGuid = null;
    }

    public boolean isSetMessageRequestGuid() {
        return this.messageRequestGuid != null;
    }

    public void setMessageRequestGuidIsSet(boolean value) {
        if (!value) {
            this.messageRequestGuid = null;
        }
    }

    public Config getConfig() {
        return this.config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void unsetConfig() {
        this.config = null;
    }

    public boolean isSetConfig() {
        return this.config != null;
    }

    public void setConfigIsSet(boolean value) {
        if (!value) {
            this.config = null;
        }
    }

    /**
     * Casts the generic id to ResponseField, so an id enum from another struct throws
     * ClassCastException.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        setFieldValue((ResponseField) field, value);
    }

    /**
     * Null unsets the field; otherwise the value is cast by field to List, String or Config, and a
     * wrong type throws ClassCastException. The List cast is unchecked, so element types are not
     * verified here.
     */
    public void setFieldValue(ResponseField field, Object value) {
        switch (field) {
            case MESSAGES:
                if (value == null) {
                    unsetMessages();
                    return;
                } else {
                    setMessages((List) value);
                    return;
                }
            case MESSAGE_REQUEST_GUID:
                if (value == null) {
                    unsetMessageRequestGuid();
                    return;
                } else {
                    setMessageRequestGuid((String) value);
                    return;
                }
            case CONFIG:
                if (value == null) {
                    unsetConfig();
                    return;
                } else {
                    setConfig((Config) value);
                    return;
                }
            default:
                return;
        }
    }

    public Object getFieldValue(TFieldIdEnum field) {
        return getFieldValue((ResponseField) field);
    }

    /**
     * Ordinals 0, 1 and 2 return the list, GUID and config; the list comes back as the held object
     * itself, not a copy.
     */
    public Object getFieldValue(ResponseField field) {
        int ordinal = field.ordinal();
        if (ordinal == 0) {
            return getMessages();
        }
        if (ordinal == 1) {
            return getMessageRequestGuid();
        }
        if (ordinal == 2) {
            return getConfig();
        }
        throw new IllegalStateException();
    }

    public boolean isSet(TFieldIdEnum field) {
        return isSet((ResponseField) field);
    }

    /**
     * A null field throws IllegalArgumentException; ordinals 0, 1 and 2 map to messages, GUID and
     * config.
     */
    public boolean isSet(ResponseField field) {
        if (field != null) {
            int ordinal = field.ordinal();
            if (ordinal == 0) {
                return isSetMessages();
            }
            if (ordinal == 1) {
                return isSetMessageRequestGuid();
            }
            if (ordinal == 2) {
                return isSetConfig();
            }
            throw new IllegalStateException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * A deep copy: each InAppMessage and the config are rebuilt through their copy constructors, so
     * changing the copy leaves the source unchanged. The GUID string is shared, since strings are
     * immutable.
     */
    public MessageResponse(MessageResponse other) {
        if (other.isSetMessages()) {
            List<InAppMessage> list = new ArrayList<>();
            for (InAppMessage element : other.messages) {
                list.add(new InAppMessage(element));
            }
            this.messages = list;
        }
        if (other.isSetMessageRequestGuid()) {
            this.messageRequestGuid = other.messageRequestGuid;
        }
        if (other.isSetConfig()) {
            this.config = new Config(other.config);
        }
    }

    public MessageResponse deepCopy() {
        return new MessageResponse(this);
    }

    public void clear() {
        this.messages = null;
        this.messageRequestGuid = null;
        this.config = null;
    }

    /**
     * The instanceof test runs first, so null returns false; the typed overload does the field
     * checks.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MessageResponse)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        return equals((MessageResponse) that);
    }

    /**
     * Two unset fields are equal, and a field set on only one side makes the objects unequal.
     * Lists are compared element by element with InAppMessage.equals.
     */
    public boolean equals(MessageResponse that) {
        if (that == null) {
            return false;
        }
        boolean this_present_messages = isSetMessages();
        boolean that_present_messages = that.isSetMessages();
        // List.equals is order-sensitive: responses holding the same messages in a different order
        // are unequal.
        if ((this_present_messages || that_present_messages) && (!this_present_messages || !that_present_messages || !this.messages.equals(that.messages))) {
            return false;
        }
        boolean this_present_messageRequestGuid = isSetMessageRequestGuid();
        boolean that_present_messageRequestGuid = that.isSetMessageRequestGuid();
        if ((this_present_messageRequestGuid || that_present_messageRequestGuid) && (!this_present_messageRequestGuid || !that_present_messageRequestGuid || !this.messageRequestGuid.equals(that.messageRequestGuid))) {
            return false;
        }
        boolean this_present_config = isSetConfig();
        boolean that_present_config = that.isSetConfig();
        // Config is checked last, so once the list and GUID matched, its presence and equality
        // alone decide the result.
        if (!this_present_config && !that_present_config) {
            return true;
        }
        if (this_present_config && that_present_config && this.config.equals(that.config)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Compares in field id order: for each field an unset value sorts before a set one, then set
     * values compare by TBaseHelper.compareTo for the list, String order for the GUID and
     * Config.compareTo for the config. Example: equal lists, with a GUID on only one side, put the
     * side without a GUID first. Objects of different runtime classes are ordered by class name.
     */
    public int compareTo(MessageResponse other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetMessages()).compareTo(Boolean.valueOf(other.isSetMessages()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMessages()) {
            int lastComparison2 = TBaseHelper.compareTo(this.messages, other.messages);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
        }
        int lastComparison3 = Boolean.valueOf(isSetMessageRequestGuid()).compareTo(Boolean.valueOf(other.isSetMessageRequestGuid()));
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetMessageRequestGuid()) {
            int lastComparison4 = this.messageRequestGuid.compareTo(other.messageRequestGuid);
            if (lastComparison4 != 0) {
                return lastComparison4;
            }
        }
        int lastComparison5 = Boolean.valueOf(isSetConfig()).compareTo(Boolean.valueOf(other.isSetConfig()));
        if (lastComparison5 != 0) {
            return lastComparison5;
        }
        if (isSetConfig()) {
            int lastComparison6 = this.config.compareTo(other.config);
            if (lastComparison6 != 0) {
                return lastComparison6;
            }
        }
        return 0;
    }

    public ResponseField fieldForId(int fieldId) {
        return ResponseField.findByThriftId(fieldId);
    }

    /**
     * Loops until the stop marker of type 0. Each known id is decoded only when its type matches,
     * 15 for messages, 11 for the GUID and 12 for config; unknown ids and mismatched types are
     * skipped with TProtocolUtil.skip, leaving the current value alone. Fields absent from the
     * input keep their prior values, so callers wanting only decoded data should read into a fresh
     * or cleared instance.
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
                    if (fieldId != 3) {
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    } else if (fieldType == 12) {
                        // A new Config replaces any earlier one before it reads itself, so if id 3
                        // appears twice only the last value is kept.
                        this.config = new Config();
                        this.config.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == 11) {
                    this.messageRequestGuid = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == 15) {
                // The element type in the list header is not checked. Every element is read as a
                // InAppMessage, and the list is pre-sized from the count in the header.
                TList list = iprot.readListBegin();
                // Any earlier list is replaced, not appended to, so a repeated id 1 keeps only the
                // last list.
                this.messages = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    InAppMessage elem = new InAppMessage();
                    elem.read(iprot);
                    this.messages.add(elem);
                }
            } else {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Emits only set fields, in id order, then the stop byte. The list header and stop byte are
     * written as raw bytes through a TBinaryProtocol cast, so oprot must be a TBinaryProtocol or
     * the cast throws ClassCastException; nested messages and config are encoded by their own
     * write.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetMessages()) {
            oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
            int size = this.messages.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // list header: element type (struct) followed by element count
            binaryProtocol.writeByte((byte) 12);
            // The count is taken before the loop and must match the number of elements written,
            // since read uses it to decide how many InAppMessage values to decode.
            binaryProtocol.writeI32(size);
            for (InAppMessage element : this.messages) {
                element.write(oprot);
            }
        }
        if (isSetMessageRequestGuid()) {
            oprot.writeFieldBegin(MESSAGE_REQUEST_GUID_FIELD_DESC);
            oprot.writeString(this.messageRequestGuid);
        }
        if (isSetConfig()) {
            oprot.writeFieldBegin(CONFIG_FIELD_DESC);
            this.config.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Unset fields are left out. The messages list prints through each InAppMessage's toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("MessageResponse(");
        boolean first = true;
        if (isSetMessages()) {
            sb.append("messages:");
            List<InAppMessage> list = this.messages;
            if (list == null) {
                sb.append("null");
            } else {
                sb.append(list);
            }
            first = false;
        }
        // first records whether anything has been appended, so ", " goes only between fields.
        // Example: with messages unset and GUID "g" set, output starts
        // MessageResponse(messageRequestGuid:g with no leading separator.
        if (isSetMessageRequestGuid()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("messageRequestGuid:");
            String str = this.messageRequestGuid;
            if (str == null) {
                sb.append("null");
            } else {
                sb.append(str);
            }
            first = false;
        }
        if (isSetConfig()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("config:");
            // Config prints through its own toString.
            Config templateApplier = this.config;
            if (templateApplier == null) {
                sb.append("null");
            } else {
                sb.append(templateApplier);
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
