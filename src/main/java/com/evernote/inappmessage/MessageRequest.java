/*
 * Holds the fields of an in-app message request as a Thrift struct and moves it to and from a
 * Thrift protocol stream. Object fields count as set when they are non-null, while the two int
 * version fields keep their presence in a two-slot flag array, and presence checks, equals,
 * compareTo, toString and write all consult that state. read fills fields from tagged wire fields
 * by id, skipping unknown ids and mismatched types, and write emits only set fields in id order,
 * followed by a stop byte. The nested Field enum and metaDataMap let generic code get, set and
 * test fields by id or by name.
 */
package com.evernote.inappmessage;

import com.evernote.inappmessage.ClientType;
import com.evernote.inappmessage.Event;
import com.evernote.inappmessage.InAppMessageIdentifier;
import com.evernote.inappmessage.Placement;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.EnumMetaData;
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

/**
 * Two presence models share this class: a null reference means unset for the seven object fields,
 * and __isset_vector flags mean set for the two ints. Adding a primitive field therefore means
 * growing that array and using its new index in every method that reads or writes the flags.
 */
public class MessageRequest implements Serializable, Cloneable, Comparable {

    private static final TStruct STRUCT_DESC = new TStruct("MessageRequest");
    /**
     * Each descriptor pairs the wire name with a Thrift type and a field id. The ids must match
     * the ids in Field and the cases in read.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField KNOWN_MESSAGES_FIELD_DESC = new TField("knownMessages", (byte) 15, (short) 2);
    private static final TField SUPPORTED_PLACEMENTS_FIELD_DESC = new TField("supportedPlacements", (byte) 15, (short) 3);
    private static final TField EVENTS_FIELD_DESC = new TField("events", (byte) 15, (short) 4);
    private static final TField LOCALE_FIELD_DESC = new TField("locale", (byte) 11, (short) 5);
    /**
     * Type 8 is the Thrift i32 code. It is shared by the two version ints and by clientType, which
     * travels as its integer value.
     */
    private static final TField COMM_ENGINE_JS_VERSION_FIELD_DESC = new TField("commEngineJsVersion", (byte) 8, (short) 6);
    private static final TField NATIVE_CLIENT_VERSION_FIELD_DESC = new TField("nativeClientVersion", (byte) 8, (short) 7);
    private static final TField CLIENT_TYPE_FIELD_DESC = new TField("clientType", (byte) 8, (short) 8);
    private static final TField UI_LANGUAGE_FIELD_DESC = new TField("uiLanguage", (byte) 11, (short) 9);

    /**
     * Null means unset here and in every object field below; the two ints use flags instead.
     */
    private String guid;
    private List<InAppMessageIdentifier> knownMessages;
    private List<Placement> supportedPlacements;
    private List<Event> events;
    private String locale;
    /**
     * An int cannot be null, so its presence lives in __isset_vector[0]. A stored 0 may be either
     * unset or an explicit 0.
     */
    private int commEngineJsVersion;
    /**
     * Presence of this int is kept in __isset_vector[1], and its value is meaningful only while
     * that flag is true.
     */
    private int nativeClientVersion;
    private ClientType clientType;
    private String uiLanguage;

    /**
     * Field maps each field to its Thrift id and wire name, and gives generic code a way to
     * address fields without reflection.
     */
    public enum Field implements TFieldIdEnum {
        GUID((short) 1, "guid"),
        KNOWN_MESSAGES((short) 2, "knownMessages"),
        SUPPORTED_PLACEMENTS((short) 3, "supportedPlacements"),
        EVENTS((short) 4, "events"),
        LOCALE((short) 5, "locale"),
        COMM_ENGINE_JS_VERSION((short) 6, "commEngineJsVersion"),
        NATIVE_CLIENT_VERSION((short) 7, "nativeClientVersion"),
        CLIENT_TYPE((short) 8, "clientType"),
        UI_LANGUAGE((short) 9, "uiLanguage");

        /**
         * Keys are wire names. The map is filled by the static block at the end of the enum, which
         * runs only after every constant has been constructed.
         */
        private static final Map<String, Field> NAME_TO_FIELD;
        private final String _fieldName;
        private final short _thriftId;

        Field(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        /**
         * Lookup is exact and case sensitive. For example, "guid" gives GUID, while "Guid" or any
         * unknown name gives null.
         */
        public static Field findByName(String name) {
            return NAME_TO_FIELD.get(name);
        }

        /**
         * Ids 1 to 9 map to constants, and any other id, such as 0 or 10, returns null. Callers
         * must handle that null or use findByThriftIdOrThrow instead.
         */
        public static Field findByThriftId(int thriftId) {
            switch (thriftId) {
                case 1: return GUID;
                case 2: return KNOWN_MESSAGES;
                case 3: return SUPPORTED_PLACEMENTS;
                case 4: return EVENTS;
                case 5: return LOCALE;
                case 6: return COMM_ENGINE_JS_VERSION;
                case 7: return NATIVE_CLIENT_VERSION;
                case 8: return CLIENT_TYPE;
                case 9: return UI_LANGUAGE;
                default: return null;
            }
        }

        /**
         * An id of 12, for example, throws IllegalArgumentException with the message "Field 12
         * doesn't exist!".
         */
        public static Field findByThriftIdOrThrow(int thriftId) {
            Field field = findByThriftId(thriftId);
            if (field == null) {
                throw new IllegalArgumentException("Field " + thriftId + " doesn't exist!");
            }
            return field;
        }

        public String getFieldName() {
            return _fieldName;
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        static {
            // EnumSet.allOf walks the constants in declaration order. The wire names are distinct,
            // so no entry overwrites another.
            NAME_TO_FIELD = new HashMap<>();
            for (Field field : EnumSet.allOf(Field.class)) {
                NAME_TO_FIELD.put(field.getFieldName(), field);
            }
        }
    }

    /**
     * Read-only map from each Field to its requirement and type description. Because it is an
     * EnumMap, iteration follows the enum's declaration order.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;

    static {
        Map<Field, FieldMetaData> tmpMap = new EnumMap<>(Field.class);
        // The byte 2 in each entry is Thrift's optional requirement, which matches every field
        // being allowed to be absent. The guid entry also records its typedef name,
        // MessageRequestGuid.
        tmpMap.put(Field.GUID, new FieldMetaData("guid", (byte) 2, new FieldValueMetaData((byte) 11, "MessageRequestGuid")));
        // List entries nest the element description inside the list description: 12 marks struct
        // elements and 16 marks enum elements.
        tmpMap.put(Field.KNOWN_MESSAGES, new FieldMetaData("knownMessages", (byte) 2, new ListMetaData((byte) 15, new StructMetaData((byte) 12, InAppMessageIdentifier.class))));
        tmpMap.put(Field.SUPPORTED_PLACEMENTS, new FieldMetaData("supportedPlacements", (byte) 2, new ListMetaData((byte) 15, new EnumMetaData((byte) 16, Placement.class))));
        tmpMap.put(Field.EVENTS, new FieldMetaData("events", (byte) 2, new ListMetaData((byte) 15, new StructMetaData((byte) 12, Event.class))));
        tmpMap.put(Field.LOCALE, new FieldMetaData("locale", (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(Field.COMM_ENGINE_JS_VERSION, new FieldMetaData("commEngineJsVersion", (byte) 2, new FieldValueMetaData((byte) 8)));
        tmpMap.put(Field.NATIVE_CLIENT_VERSION, new FieldMetaData("nativeClientVersion", (byte) 2, new FieldValueMetaData((byte) 8)));
        tmpMap.put(Field.CLIENT_TYPE, new FieldMetaData("clientType", (byte) 2, new EnumMetaData((byte) 16, ClientType.class)));
        tmpMap.put(Field.UI_LANGUAGE, new FieldMetaData("uiLanguage", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map with FieldMetaData under this class, so code that holds only the class
        // can look up its field descriptions.
        FieldMetaData.addStructMetaDataMap(MessageRequest.class, metaDataMap);
    }

    /**
     * Index 0 flags commEngineJsVersion and index 1 flags nativeClientVersion. The copy
     * constructor copies the whole array, and clear resets both slots.
     */
    private boolean[] __isset_vector = new boolean[2];

    /**
     * Every field starts unset, with object fields null and both flags false. Writing a fresh
     * instance therefore emits only the stop byte.
     */
    public MessageRequest() {
    }

    /**
     * Creates the list on first use, so isSetEvents becomes true after one call. The value is
     * appended as given, null included.
     */
    public void addToEvents(Event event) {
        if (events == null) {
            events = new ArrayList();
        }
        events.add(event);
    }

    /**
     * The list is created lazily in the same way, so one call is enough to make the field count as
     * set.
     */
    public void addToKnownMessages(InAppMessageIdentifier identifier) {
        if (knownMessages == null) {
            knownMessages = new ArrayList();
        }
        knownMessages.add(identifier);
    }

    /**
     * Placements are stored as enum references here; write later turns each one into its integer
     * value.
     */
    public void addToSupportedPlacements(Placement placement) {
        if (supportedPlacements == null) {
            supportedPlacements = new ArrayList();
        }
        supportedPlacements.add(placement);
    }

    /**
     * Returns the request to its freshly constructed state: object fields null, flags false and
     * ints 0. Afterwards isSet reports false for every field.
     */
    public void clear() {
        guid = null;
        knownMessages = null;
        supportedPlacements = null;
        events = null;
        locale = null;
        setCommEngineJsVersionIsSet(false);
        commEngineJsVersion = 0;
        setNativeClientVersionIsSet(false);
        nativeClientVersion = 0;
        clientType = null;
        uiLanguage = null;
    }

    /**
     * Casts before delegating, so an argument of another type throws ClassCastException. A null
     * argument passes the cast, then fails with NullPointerException at that.getClass() in the
     * typed overload.
     */
    @Override
    public int compareTo(Object other) {
        return compareTo((MessageRequest) other);
    }

    /**
     * Delegates to the copy constructor. That builds new lists and new struct elements, but the
     * strings and enum values are shared with the source.
     */
    public MessageRequest deepCopy() {
        return new MessageRequest(this);
    }

    /**
     * Each field is compared through its presence. If both sides are unset the field is skipped,
     * if only one side is set the objects differ, and if both are set the values are compared. For
     * example, two requests with no fields set are equal, and giving guid to just one of them
     * makes them unequal.
     */
    @Override
    public boolean equals(Object other) {
        // A null argument fails the instanceof test and returns false before any field is read.
        if (!(other instanceof MessageRequest)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        MessageRequest that = (MessageRequest) other;

        boolean this_present_guid = isSetGuid();
        boolean that_present_guid = that.isSetGuid();
        if (this_present_guid || that_present_guid) {
            if (!this_present_guid || !that_present_guid) {
                return false;
            }
            if (!guid.equals(that.guid)) {
                return false;
            }
        }

        boolean this_present_knownMessages = isSetKnownMessages();
        boolean that_present_knownMessages = that.isSetKnownMessages();
        if (this_present_knownMessages || that_present_knownMessages) {
            if (!this_present_knownMessages || !that_present_knownMessages) {
                return false;
            }
            // List equality goes element by element and depends on order. It relies on each
            // element type's own equals.
            if (!knownMessages.equals(that.knownMessages)) {
                return false;
            }
        }

        boolean this_present_supportedPlacements = isSetSupportedPlacements();
        boolean that_present_supportedPlacements = that.isSetSupportedPlacements();
        if (this_present_supportedPlacements || that_present_supportedPlacements) {
            if (!this_present_supportedPlacements || !that_present_supportedPlacements) {
                return false;
            }
            if (!supportedPlacements.equals(that.supportedPlacements)) {
                return false;
            }
        }

        boolean this_present_events = isSetEvents();
        boolean that_present_events = that.isSetEvents();
        if (this_present_events || that_present_events) {
            if (!this_present_events || !that_present_events) {
                return false;
            }
            if (!events.equals(that.events)) {
                return false;
            }
        }

        boolean this_present_locale = isSetLocale();
        boolean that_present_locale = that.isSetLocale();
        if (this_present_locale || that_present_locale) {
            if (!this_present_locale || !that_present_locale) {
                return false;
            }
            if (!locale.equals(that.locale)) {
                return false;
            }
        }

        // For the ints, presence comes from the flags. An explicit 0 and an unset value are
        // therefore unequal even though the stored ints are both 0.
        boolean this_present_commEngineJsVersion = isSetCommEngineJsVersion();
        boolean that_present_commEngineJsVersion = that.isSetCommEngineJsVersion();
        if (this_present_commEngineJsVersion || that_present_commEngineJsVersion) {
            if (!this_present_commEngineJsVersion || !that_present_commEngineJsVersion) {
                return false;
            }
            if (commEngineJsVersion != that.commEngineJsVersion) {
                return false;
            }
        }

        boolean this_present_nativeClientVersion = isSetNativeClientVersion();
        boolean that_present_nativeClientVersion = that.isSetNativeClientVersion();
        if (this_present_nativeClientVersion || that_present_nativeClientVersion) {
            if (!this_present_nativeClientVersion || !that_present_nativeClientVersion) {
                return false;
            }
            if (nativeClientVersion != that.nativeClientVersion) {
                return false;
            }
        }

        boolean this_present_clientType = isSetClientType();
        boolean that_present_clientType = that.isSetClientType();
        if (this_present_clientType || that_present_clientType) {
            if (!this_present_clientType || !that_present_clientType) {
                return false;
            }
            if (!clientType.equals(that.clientType)) {
                return false;
            }
        }

        boolean this_present_uiLanguage = isSetUiLanguage();
        boolean that_present_uiLanguage = that.isSetUiLanguage();
        if (this_present_uiLanguage || that_present_uiLanguage) {
            if (!this_present_uiLanguage || !that_present_uiLanguage) {
                return false;
            }
            if (!uiLanguage.equals(that.uiLanguage)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null for any id outside 1 to 9, via Field.findByThriftId.
     */
    public TFieldIdEnum fieldForId(int fieldId) {
        return fieldForThriftId(fieldId);
    }

    public ClientType getClientType() {
        return clientType;
    }

    public int getCommEngineJsVersion() {
        return commEngineJsVersion;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request and whatever
     * write emits next.
     */
    public List<Event> getEvents() {
        return events;
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before looping. The same holds for the other two iterator getters.
     */
    public Iterator<Event> getEventsIterator() {
        if (events == null) {
            return null;
        }
        return events.iterator();
    }

    /**
     * A result of 0 covers both an unset list and an empty one; isSetEvents tells the two apart.
     */
    public int getEventsSize() {
        if (events == null) {
            return 0;
        }
        return events.size();
    }

    /**
     * The cast means only MessageRequest.Field values are accepted. Any other TFieldIdEnum
     * implementation throws ClassCastException, and the same applies to isSet below.
     */
    public Object getFieldValue(TFieldIdEnum tFieldIdEnum) {
        return getFieldValue((Field) tFieldIdEnum);
    }

    public String getGuid() {
        return guid;
    }

    public List<InAppMessageIdentifier> getKnownMessages() {
        return knownMessages;
    }

    public Iterator<InAppMessageIdentifier> getKnownMessagesIterator() {
        if (knownMessages == null) {
            return null;
        }
        return knownMessages.iterator();
    }

    public int getKnownMessagesSize() {
        if (knownMessages == null) {
            return 0;
        }
        return knownMessages.size();
    }

    public String getLocale() {
        return locale;
    }

    public int getNativeClientVersion() {
        return nativeClientVersion;
    }

    public List<Placement> getSupportedPlacements() {
        return supportedPlacements;
    }

    public Iterator<Placement> getSupportedPlacementsIterator() {
        if (supportedPlacements == null) {
            return null;
        }
        return supportedPlacements.iterator();
    }

    public int getSupportedPlacementsSize() {
        if (supportedPlacements == null) {
            return 0;
        }
        return supportedPlacements.size();
    }

    public String getUiLanguage() {
        return uiLanguage;
    }

    public boolean isSet(TFieldIdEnum tFieldIdEnum) {
        return isSet((Field) tFieldIdEnum);
    }

    public boolean isSetClientType() {
        return clientType != null;
    }

    /**
     * Reads the flag rather than the int, because the int has no null state to test.
     */
    public boolean isSetCommEngineJsVersion() {
        return __isset_vector[0];
    }

    public boolean isSetEvents() {
        return events != null;
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public boolean isSetKnownMessages() {
        return knownMessages != null;
    }

    public boolean isSetLocale() {
        return locale != null;
    }

    public boolean isSetNativeClientVersion() {
        return __isset_vector[1];
    }

    public boolean isSetSupportedPlacements() {
        return supportedPlacements != null;
    }

    public boolean isSetUiLanguage() {
        return uiLanguage != null;
    }

    /**
     * Loops over tagged fields until the protocol reports the stop type. A known id with the
     * expected wire type overwrites its field, while an unknown id or a mismatched type is skipped
     * and the field keeps its value. Fields absent from the stream also keep their current values,
     * so reading into a used instance mixes old and new data unless clear is called first.
     */
    public void read(TProtocol iprot) throws TException {
        Event event = null;
        InAppMessageIdentifier identifier = null;
        int index;
        iprot.readStructBegin();

        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write emits last, and returning here ends the struct.
            if (field.type == 0) {
                return;
            }

            switch (field.id) {
                case 1:
                    if (field.type != (byte) 11) {
                        // Passing Integer.MAX_VALUE as the depth lets skip consume a value nested
                        // to any depth. This keeps the stream aligned on the next field header.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        guid = iprot.readString();
                    }
                    break;
                case 2:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    } else {
                        TList knownMessagesList = iprot.readListBegin();
                        // The list is replaced, not appended to, and presized from the wire count.
                        // Each element is a new InAppMessageIdentifier that reads its own fields
                        // from the same protocol.
                        knownMessages = new ArrayList(knownMessagesList.size);
                        for (index = 0; index < knownMessagesList.size; index++) {
                            identifier = new InAppMessageIdentifier();
                            identifier.read(iprot);
                            knownMessages.add(identifier);
                        }
                    }
                    break;
                case 3:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        TList placementsList = iprot.readListBegin();
                        supportedPlacements = new ArrayList(placementsList.size);
                        for (index = 0; index < placementsList.size; index++) {
                            // Placements arrive as i32 values, and the result of
                            // Placement.findByValue is stored as it is returned.
                            Placement placement = Placement.findByValue(iprot.readI32());
                            supportedPlacements.add(placement);
                        }
                    }
                    break;
                case 4:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        TList eventsList = iprot.readListBegin();
                        events = new ArrayList(eventsList.size);
                        for (index = 0; index < eventsList.size; index++) {
                            event = new Event();
                            event.read(iprot);
                            events.add(event);
                        }
                    }
                    break;
                case 5:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        locale = iprot.readString();
                    }
                    break;
                case 6:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        commEngineJsVersion = iprot.readI32();
                        // The flag is set only after the int has been read. A type mismatch
                        // therefore leaves both the value and its presence unchanged.
                        setCommEngineJsVersionIsSet(true);
                    }
                    break;
                case 7:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        nativeClientVersion = iprot.readI32();
                        setNativeClientVersionIsSet(true);
                    }
                    break;
                case 8:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        // clientType also arrives as an i32 and is mapped back through
                        // ClientType.findByValue.
                        clientType = ClientType.findByValue(iprot.readI32());
                    }
                    break;
                case 9:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);

                    } else {
                        uiLanguage = iprot.readString();
                    }
                    break;
                default:
                    // Unknown ids are consumed and ignored, so a stream may carry fields this
                    // class does not define.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Passing null here unsets the field, the same as calling unsetClientType.
     */
    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    /**
     * Passing true has no effect, because an object field counts as set only when it is non-null.
     * Passing false clears the value.
     */
    public void setClientTypeIsSet(boolean value) {
        if (!value) {
            clientType = null;
        }
    }

    /**
     * Any value, 0 included, marks the field set, so write will emit it.
     */
    public void setCommEngineJsVersion(int val) {
        commEngineJsVersion = val;
        setCommEngineJsVersionIsSet(true);
    }

    /**
     * Changes only the flag and keeps the stored int. Setting the flag back to true brings back
     * the earlier value.
     */
    public void setCommEngineJsVersionIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list show up in this
     * request, and null unsets the field.
     */
    public void setEvents(List<Event> val) {
        events = val;
    }

    public void setEventsIsSet(boolean value) {
        if (!value) {
            events = null;
        }
    }

    /**
     * The cast throws ClassCastException if the id is not a Field.
     */
    public void setFieldValue(TFieldIdEnum tFieldIdEnum, Object value) {
        setFieldValue((Field) tFieldIdEnum, value);
    }

    public void setGuid(String val) {
        guid = val;
    }

    public void setGuidIsSet(boolean value) {
        if (!value) {
            guid = null;
        }
    }

    /**
     * The caller's list is stored directly, just as setEvents does with its list.
     */
    public void setKnownMessages(List<InAppMessageIdentifier> val) {
        knownMessages = val;
    }

    public void setKnownMessagesIsSet(boolean value) {
        if (!value) {
            knownMessages = null;
        }
    }

    public void setLocale(String val) {
        locale = val;
    }

    public void setLocaleIsSet(boolean value) {
        if (!value) {
            locale = null;
        }
    }

    /**
     * Like setCommEngineJsVersion, this marks the field set even for 0, here through slot 1 of the
     * flags.
     */
    public void setNativeClientVersion(int val) {
        nativeClientVersion = val;
        setNativeClientVersionIsSet(true);
    }

    public void setNativeClientVersionIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public void setSupportedPlacements(List<Placement> val) {
        supportedPlacements = val;
    }

    public void setSupportedPlacementsIsSet(boolean value) {
        if (!value) {
            supportedPlacements = null;
        }
    }

    public void setUiLanguage(String val) {
        uiLanguage = val;
    }

    public void setUiLanguageIsSet(boolean value) {
        if (!value) {
            uiLanguage = null;
        }
    }

    /**
     * Lists only the set fields, and first decides whether a ", " separator is needed. For
     * example, guid "g" and commEngineJsVersion 3 give MessageRequest(guid:g,
     * commEngineJsVersion:3).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MessageRequest(");
        boolean first = true;

        if (isSetGuid()) {
            sb.append("guid:");
            if (guid == null) {
                sb.append("null");
            } else {
                sb.append(this.guid);
            }
            first = false;
        }
        if (isSetKnownMessages()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("knownMessages:");
            if (knownMessages == null) {
                sb.append("null");
            } else {
                sb.append(this.knownMessages);
            }
            first = false;
        }
        if (isSetSupportedPlacements()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("supportedPlacements:");
            if (supportedPlacements == null) {
                sb.append("null");
            } else {
                sb.append(this.supportedPlacements);
            }
            first = false;
        }
        if (isSetEvents()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("events:");
            if (events == null) {
                sb.append("null");
            } else {
                sb.append(this.events);
            }
            first = false;
        }
        if (isSetLocale()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("locale:");
            if (locale == null) {
                sb.append("null");
            } else {
                sb.append(this.locale);
            }
            first = false;
        }
        if (isSetCommEngineJsVersion()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("commEngineJsVersion:");
            // The int is shown whenever its flag is set, so an explicit 0 appears as
            // commEngineJsVersion:0.
            sb.append(this.commEngineJsVersion);
            first = false;
        }
        if (isSetNativeClientVersion()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("nativeClientVersion:");
            sb.append(this.nativeClientVersion);
            first = false;
        }
        if (isSetClientType()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("clientType:");
            if (clientType == null) {
                sb.append("null");
            } else {
                sb.append(this.clientType);
            }
            first = false;
        }
        if (isSetUiLanguage()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("uiLanguage:");
            if (uiLanguage == null) {
                sb.append("null");
            } else {
                sb.append(this.uiLanguage);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetClientType() {
        clientType = null;
    }

    /**
     * Clears only the flag. The int keeps its value but is no longer written, compared or shown.
     */
    public void unsetCommEngineJsVersion() {
        __isset_vector[0] = false;
    }

    public void unsetEvents() {
        events = null;
    }

    public void unsetGuid() {
        guid = null;
    }

    public void unsetKnownMessages() {
        knownMessages = null;
    }

    public void unsetLocale() {
        locale = null;
    }

    public void unsetNativeClientVersion() {
        __isset_vector[1] = false;
    }

    public void unsetSupportedPlacements() {
        supportedPlacements = null;
    }

    public void unsetUiLanguage() {
        uiLanguage = null;
    }

    /**
     * Emits the set fields in id order 1 to 9, each as a field header followed by its value, and
     * then a stop byte. The protocol must be a TBinaryProtocol, because list headers and the stop
     * byte go through that class's writeByte and writeI32. Any other protocol throws
     * ClassCastException, at the latest at the final cast.
     */
    public void write(TProtocol oprot) throws TException {
        if (guid != null && isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(guid);
        }
        if (knownMessages != null && isSetKnownMessages()) {
            oprot.writeFieldBegin(KNOWN_MESSAGES_FIELD_DESC);
            // list header: element type, then element count
            TBinaryProtocol listWriter = (TBinaryProtocol) oprot;
            listWriter.writeByte((byte) 12);
            // The count is taken from size() at this moment, and the loop writes exactly that many
            // elements, each through its own write.
            listWriter.writeI32(knownMessages.size());
            for (InAppMessageIdentifier identifier : knownMessages) {
                identifier.write(oprot);
            }
        }
        if (supportedPlacements != null && isSetSupportedPlacements()) {
            oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
            TBinaryProtocol listWriter = (TBinaryProtocol) oprot;
            // Here 8 is the i32 code, because placements travel as the integer values returned by
            // getValue.
            listWriter.writeByte((byte) 8);
            listWriter.writeI32(supportedPlacements.size());
            for (Placement placement : supportedPlacements) {
                oprot.writeI32(placement.getValue());
            }
        }
        if (events != null && isSetEvents()) {
            oprot.writeFieldBegin(EVENTS_FIELD_DESC);
            TBinaryProtocol listWriter = (TBinaryProtocol) oprot;
            listWriter.writeByte((byte) 12);
            listWriter.writeI32(events.size());
            for (Event event : events) {
                event.write(oprot);
            }
        }
        if (locale != null && isSetLocale()) {
            oprot.writeFieldBegin(LOCALE_FIELD_DESC);
            oprot.writeString(locale);
        }
        // Written whenever the flag is set, even when the value is 0.
        if (isSetCommEngineJsVersion()) {
            oprot.writeFieldBegin(COMM_ENGINE_JS_VERSION_FIELD_DESC);
            oprot.writeI32(commEngineJsVersion);
        }
        if (isSetNativeClientVersion()) {
            oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
            oprot.writeI32(nativeClientVersion);
        }
        if (clientType != null && isSetClientType()) {
            oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
            // clientType goes out as its integer value, which read maps back with
            // ClientType.findByValue.
            oprot.writeI32(clientType.getValue());
        }
        if (uiLanguage != null && isSetUiLanguage()) {
            oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
            oprot.writeString(uiLanguage);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Orders the two requests field by field in id order. For each field an unset value sorts
     * before a set one, two set values are compared, and the first difference decides. For
     * example, if this has no guid and that has one, false compared with true gives -1, so this
     * sorts first whatever the later fields hold.
     */
    public int compareTo(MessageRequest that) {
        // Objects of different classes, such as a subclass and this class, are ordered by class
        // name before any field is looked at.
        if (!getClass().equals(that.getClass())) {
            return getClass().getName().compareTo(that.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetGuid()).compareTo(Boolean.valueOf(that.isSetGuid()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGuid()) {
            // String.compareTo orders lexicographically by UTF-16 code unit, so "B" sorts before
            // "a".
            lastComparison = guid.compareTo(that.guid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetKnownMessages()).compareTo(Boolean.valueOf(that.isSetKnownMessages()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKnownMessages()) {
            lastComparison = TBaseHelper.compareTo(knownMessages, that.knownMessages);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetSupportedPlacements()).compareTo(Boolean.valueOf(that.isSetSupportedPlacements()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSupportedPlacements()) {
            lastComparison = TBaseHelper.compareTo(supportedPlacements, that.supportedPlacements);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetEvents()).compareTo(Boolean.valueOf(that.isSetEvents()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEvents()) {
            lastComparison = TBaseHelper.compareTo(events, that.events);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetLocale()).compareTo(Boolean.valueOf(that.isSetLocale()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLocale()) {
            lastComparison = locale.compareTo(that.locale);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetCommEngineJsVersion()).compareTo(Boolean.valueOf(that.isSetCommEngineJsVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCommEngineJsVersion()) {
            lastComparison = TBaseHelper.compareTo(commEngineJsVersion, that.commEngineJsVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetNativeClientVersion()).compareTo(Boolean.valueOf(that.isSetNativeClientVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNativeClientVersion()) {
            lastComparison = TBaseHelper.compareTo(nativeClientVersion, that.nativeClientVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetClientType()).compareTo(Boolean.valueOf(that.isSetClientType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetClientType()) {
            // An enum's compareTo follows declaration order in ClientType, not the integer value
            // that is sent on the wire.
            lastComparison = clientType.compareTo(that.clientType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetUiLanguage()).compareTo(Boolean.valueOf(that.isSetUiLanguage()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUiLanguage()) {
            lastComparison = uiLanguage.compareTo(that.uiLanguage);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for any id outside 1 to 9.
     */
    public Field fieldForThriftId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    /**
     * The ints are boxed and returned even when unset, so a result of 0 may mean unset; isSet
     * tells the cases apart. A null field makes the switch throw NullPointerException.
     */
    public Object getFieldValue(Field field) {
        switch (field) {
            case GUID:
                return getGuid();
            case KNOWN_MESSAGES:
                return getKnownMessages();
            case SUPPORTED_PLACEMENTS:
                return getSupportedPlacements();
            case EVENTS:
                return getEvents();
            case LOCALE:
                return getLocale();
            case COMM_ENGINE_JS_VERSION:
                return new Integer(getCommEngineJsVersion());
            case NATIVE_CLIENT_VERSION:
                return new Integer(getNativeClientVersion());
            case CLIENT_TYPE:
                return getClientType();
            case UI_LANGUAGE:
                return getUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue, this rejects a null field explicitly with IllegalArgumentException.
     */
    public boolean isSet(Field field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case GUID:
                return isSetGuid();
            case KNOWN_MESSAGES:
                return isSetKnownMessages();
            case SUPPORTED_PLACEMENTS:
                return isSetSupportedPlacements();
            case EVENTS:
                return isSetEvents();
            case LOCALE:
                return isSetLocale();
            case COMM_ENGINE_JS_VERSION:
                return isSetCommEngineJsVersion();
            case NATIVE_CLIENT_VERSION:
                return isSetNativeClientVersion();
            case CLIENT_TYPE:
                return isSetClientType();
            case UI_LANGUAGE:
                return isSetUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field. Otherwise the value is cast to the field's type, so a value
     * of the wrong type throws ClassCastException, and lists are stored as given. For example,
     * (COMM_ENGINE_JS_VERSION, 5) stores 5 and sets flag 0 to true.
     */
    public void setFieldValue(Field field, Object value) {
        switch (field) {
            case GUID:
                if (value == null) {
                    unsetGuid();
                    return;
                } else {
                    setGuid((String) value);
                    return;
                }
            case KNOWN_MESSAGES:
                if (value == null) {
                    unsetKnownMessages();
                    return;
                } else {
                    setKnownMessages((List) value);
                    return;
                }
            case SUPPORTED_PLACEMENTS:
                if (value == null) {
                    unsetSupportedPlacements();
                    return;
                } else {
                    setSupportedPlacements((List) value);
                    return;
                }
            case EVENTS:
                if (value == null) {
                    unsetEvents();
                    return;
                } else {
                    setEvents((List) value);
                    return;
                }
            case LOCALE:
                if (value == null) {
                    unsetLocale();
                    return;
                } else {
                    setLocale((String) value);
                    return;
                }
            case COMM_ENGINE_JS_VERSION:
                if (value == null) {
                    unsetCommEngineJsVersion();
                    return;
                } else {
                    setCommEngineJsVersion(((Integer) value).intValue());
                    return;
                }
            case NATIVE_CLIENT_VERSION:
                if (value == null) {
                    unsetNativeClientVersion();
                    return;
                } else {
                    setNativeClientVersion(((Integer) value).intValue());
                    return;
                }
            case CLIENT_TYPE:
                if (value == null) {
                    unsetClientType();
                    return;
                } else {
                    setClientType((ClientType) value);
                    return;
                }
            case UI_LANGUAGE:
                if (value == null) {
                    unsetUiLanguage();
                    return;
                } else {
                    setUiLanguage((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Copies the flags first, then each set field. Lists are rebuilt, with each
     * InAppMessageIdentifier and Event element made through its own copy constructor. Strings and
     * enum values are shared, and the ints are copied whether or not they are set.
     */
    public MessageRequest(MessageRequest other) {
        // Copying the whole flag array makes the presence of both ints match the source exactly,
        // which is why the ints below can be copied without checks.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetGuid()) {
            guid = other.guid;
        }
        if (other.isSetKnownMessages()) {
            List<InAppMessageIdentifier> __this__knownMessages = new ArrayList();
            for (InAppMessageIdentifier other_element : other.knownMessages) {
                __this__knownMessages.add(new InAppMessageIdentifier(other_element));
            }
            knownMessages = __this__knownMessages;
        }
        if (other.isSetSupportedPlacements()) {
            List<Placement> __this__supportedPlacements = new ArrayList();
            for (Placement other_element2 : other.supportedPlacements) {
                // Enum values are added as they are; only the list itself is new.
                __this__supportedPlacements.add(other_element2);
            }
            supportedPlacements = __this__supportedPlacements;
        }
        if (other.isSetEvents()) {
            List<Event> __this__events = new ArrayList();
            for (Event other_element3 : other.events) {
                __this__events.add(new Event(other_element3));
            }
            events = __this__events;
        }
        if (other.isSetLocale()) {
            locale = other.locale;
        }
        commEngineJsVersion = other.commEngineJsVersion;
        nativeClientVersion = other.nativeClientVersion;
        if (other.isSetClientType()) {
            clientType = other.clientType;
        }
        if (other.isSetUiLanguage()) {
            uiLanguage = other.uiLanguage;
        }
    }

    /**
     * Every instance returns 0, which agrees with equals for any pair of equal requests.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
