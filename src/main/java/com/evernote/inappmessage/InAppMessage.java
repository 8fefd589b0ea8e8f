/*
 * Holds one in-app message record with six fields (key, priority, content, placement, offline,
 * expires) and moves it to and from a Thrift protocol stream. Reference fields count as present
 * when non-null, while the two primitive fields keep their presence in a separate flag array, and
 * every operation here (copy, equals, compareTo, read, write, toString) consults that presence
 * before the value. read fills fields from a protocol and marks primitive flags, and write emits
 * only present fields in field-id order. A static block publishes per-field metadata, and the
 * nested Field enum maps numeric ids and names to fields.
 */
package com.evernote.inappmessage;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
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

/**
 * The raw Comparable is served by compareTo(Object), which casts and forwards to the typed
 * compareTo.
 */
public class InAppMessage implements Serializable, Cloneable, Comparable {
    /**
     * Key, priority, content and placement have no flag slot, so a null value is what marks each
     * of them as unset.
     */
    private String key;
    private Priority priority;
    private MessageContent content;
    private Placement placement;
    /**
     * Offline and expires cannot be null, so their presence lives in __isset_vector, not in the
     * value.
     */
    private boolean offline;
    private long expires;
    /**
     * Slot 0 records whether offline is set and slot 1 whether expires is set; these are the only
     * two primitive fields.
     */
    private boolean[] __isset_vector = new boolean[2];
    /**
     * Assigned once by the static block below as an unmodifiable EnumMap, so callers cannot add or
     * replace entries.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;
    private static final TStruct STRUCT_DESC = new TStruct("InAppMessage");
    /**
     * Field-header descriptors used by write; each id matches a Field constant and a case in read,
     * and each type code matches the type check there, for example 11 for the readString case.
     */
    private static final TField KEY_FIELD_DESC = new TField("key", (byte) 11, (short) 1);
    private static final TField PRIORITY_FIELD_DESC = new TField("priority", (byte) 8, (short) 2);
    private static final TField CONTENT_FIELD_DESC = new TField("content", (byte) 12, (short) 3);
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", (byte) 8, (short) 4);
    private static final TField OFFLINE_FIELD_DESC = new TField("offline", (byte) 2, (short) 5);
    private static final TField EXPIRES_FIELD_DESC = new TField("expires", (byte) 10, (short) 6);

    public InAppMessage() {
    }

    /**
     * Copies the flags first so the presence of offline and expires carries over, then copies
     * reference fields only when present; key, priority and placement share the source's
     * references.
     */
    public InAppMessage(InAppMessage other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetKey()) {
            this.key = other.key;
        }

        if (other.isSetPriority()) {
            this.priority = other.priority;
        }

        if (other.isSetContent()) {
            // Content is the only field rebuilt as a new object from the source's, rather than
            // taking over the same reference.
            this.content = new MessageContent(other.content);
        }

        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }

        // Both primitives are copied whatever their flags say; an unset value is still carried but
        // stays hidden because the copied flag is false.
        this.offline = other.offline;
        this.expires = other.expires;
    }

    /**
     * Delegates to the copy constructor, so it has the same sharing rules as that constructor.
     */
    public InAppMessage deepCopy() {
        return new InAppMessage(this);
    }

    /**
     * Afterwards every isSet check returns false and the getters return null, false and 0.
     */
    public void clear() {
        this.key = null;
        this.priority = null;
        this.content = null;
        this.placement = null;
        // Clearing only the flag would leave the old value readable through isOffline, so the
        // value is reset as well.
        this.setOfflineIsSet(false);
        this.offline = false;
        this.setExpiresIsSet(false);
        this.expires = 0L;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Passing true leaves key untouched, because presence of a reference field is nothing but a
     * non-null value; only false has an effect.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }

    }

    public Priority getPriority() {
        return this.priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void unsetPriority() {
        this.priority = null;
    }

    public boolean isSetPriority() {
        return this.priority != null;
    }

    public void setPriorityIsSet(boolean value) {
        if (!value) {
            this.priority = null;
        }

    }

    public MessageContent getContent() {
        return this.content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void unsetContent() {
        this.content = null;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }

    }

    public Placement getPlacement() {
        return this.placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void unsetPlacement() {
        this.placement = null;
    }

    public boolean isSetPlacement() {
        return this.placement != null;
    }

    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }

    }

    /**
     * Returns the stored value even when the flag is clear, which is false after construction or
     * clear, or the last value set.
     */
    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Setting the value also raises flag slot 0, so even setOffline(false) makes the field count
     * as present.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
        this.setOfflineIsSet(true);
    }

    /**
     * Only the flag is cleared; the old value stays in the field and isOffline still returns it,
     * but equals, compareTo, write and toString then ignore it.
     */
    public void unsetOffline() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetOffline() {
        return this.__isset_vector[0];
    }

    public void setOfflineIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getExpires() {
        return this.expires;
    }

    /**
     * Raises flag slot 1 together with the value, so setExpires(0) still makes expires present.
     */
    public void setExpires(long expires) {
        this.expires = expires;
        this.setExpiresIsSet(true);
    }

    /**
     * The stored number stays in place; getExpires keeps returning it even though the field now
     * reads as unset.
     */
    public void unsetExpires() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetExpires() {
        return this.__isset_vector[1];
    }

    public void setExpiresIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * The cast throws ClassCastException for a TFieldIdEnum that is not this class's Field.
     */
    public void setFieldValue(TFieldIdEnum field, Object value) {
        this.setFieldValue((Field) field, value);
    }

    /**
     * A null value unsets the field, and any other value is cast to the field's type, so a value
     * of the wrong type throws ClassCastException. A null field throws NullPointerException at the
     * switch.
     */
    public void setFieldValue(Field field, Object value) {
        switch (field) {
            case KEY:
                if (value == null) {
                    this.unsetKey();
                } else {
                    this.setKey((String) value);
                }
                break;
            case PRIORITY:
                if (value == null) {
                    this.unsetPriority();
                } else {
                    this.setPriority((Priority) value);
                }
                break;
            case CONTENT:
                if (value == null) {
                    this.unsetContent();
                } else {
                    this.setContent((MessageContent) value);
                }
                break;
            case PLACEMENT:
                if (value == null) {
                    this.unsetPlacement();
                } else {
                    this.setPlacement((Placement) value);
                }
                break;
            case OFFLINE:
                if (value == null) {
                    this.unsetOffline();
                } else {
                    // Unboxing the Boolean sets both the value and its presence flag.
                    this.setOffline((Boolean) value);
                }
                break;
            case EXPIRES:
                if (value == null) {
                    this.unsetExpires();
                } else {
                    this.setExpires((Long) value);
                }
        }

    }

    public Object getFieldValue(TFieldIdEnum field) {
        return this.getFieldValue((Field) field);
    }

    /**
     * The primitives are boxed whether or not they are set, so an unset expires comes back as its
     * stored number rather than null.
     */
    public Object getFieldValue(Field field) {
        switch (field) {
            case KEY:
                return this.getKey();
            case PRIORITY:
                return this.getPriority();
            case CONTENT:
                return this.getContent();
            case PLACEMENT:
                return this.getPlacement();
            case OFFLINE:
                return new Boolean(this.isOffline());
            case EXPIRES:
                return new Long(this.getExpires());
            // None of the six constants reaches this branch; it is hit only if a new constant is
            // added without a case here.
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(TFieldIdEnum field) {
        return this.isSet((Field) field);
    }

    /**
     * Null is rejected explicitly, before the switch would fail on it.
     */
    public boolean isSet(Field field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case KEY:
                    return this.isSetKey();
                case PRIORITY:
                    return this.isSetPriority();
                case CONTENT:
                    return this.isSetContent();
                case PLACEMENT:
                    return this.isSetPlacement();
                case OFFLINE:
                    return this.isSetOffline();
                case EXPIRES:
                    return this.isSetExpires();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Fields are checked in id order, and each pair must be either absent on both sides or present
     * on both with equal values. For example, a message after setOffline(false) is not equal to a
     * fresh one, because only its offline flag is set even though both values are false.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof InAppMessage)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            InAppMessage that1 = (InAppMessage) that;
            boolean this_present_key = this.isSetKey();
            boolean that_present_key = that1.isSetKey();
            // Key values are compared with String.equals, and only when both sides hold a key.
            if (!this_present_key && !that_present_key || this_present_key && that_present_key && this.key.equals(that1.key)) {
                boolean this_present_priority = this.isSetPriority();
                boolean that_present_priority = that1.isSetPriority();
                if (!this_present_priority && !that_present_priority || this_present_priority && that_present_priority && this.priority.equals(that1.priority)) {
                    boolean this_present_content = this.isSetContent();
                    boolean that_present_content = that1.isSetContent();
                    if (!this_present_content && !that_present_content || this_present_content && that_present_content && this.content.equals(that1.content)) {
                        boolean this_present_placement = this.isSetPlacement();
                        boolean that_present_placement = that1.isSetPlacement();
                        if (!this_present_placement && !that_present_placement || this_present_placement && that_present_placement && this.placement.equals(that1.placement)) {
                            boolean this_present_offline = this.isSetOffline();
                            boolean that_present_offline = that1.isSetOffline();
                            // Primitives are compared with == and only when both flags are set, so
                            // differing values hidden behind clear flags do not matter.
                            if (!this_present_offline && !that_present_offline || this_present_offline && that_present_offline && this.offline == that1.offline) {
                                boolean this_present_expires = this.isSetExpires();
                                boolean that_present_expires = that1.isSetExpires();
                                if (!this_present_expires && !that_present_expires || this_present_expires && that_present_expires && this.expires == that1.expires) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the same value for every instance, so any two objects that equals accepts also share
     * a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Passing anything other than an InAppMessage throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object other) {
        return this.compareTo((InAppMessage) other);
    }

    /**
     * Orders fields in id order, first by presence and then by value, and stops at the first
     * difference. Unset sorts before set because Boolean false compares below true: if this has no
     * key and other has one, FALSE.compareTo(TRUE) gives -1, which is returned without looking at
     * later fields. A null other throws NullPointerException at getClass.
     */
    public int compareTo(InAppMessage other) {
        if (!InAppMessage.class.equals(other.getClass())) {
            return InAppMessage.class.getName().compareTo(InAppMessage.class.getName());
        } else {
            int lastComparison = 0;
            lastComparison = Boolean.valueOf(this.isSetKey()).compareTo(other.isSetKey());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetKey()) {
                    // Keys are ordered by String.compareTo, which compares character by character.
                    lastComparison = this.key.compareTo(other.key);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetPriority()).compareTo(other.isSetPriority());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetPriority()) {
                        lastComparison = this.priority.compareTo(other.priority);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetContent()).compareTo(other.isSetContent());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetContent()) {
                            lastComparison = this.content.compareTo(other.content);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetPlacement()).compareTo(other.isSetPlacement());
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.isSetPlacement()) {
                                lastComparison = this.placement.compareTo(other.placement);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetOffline()).compareTo(other.isSetOffline());
                            if (lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if (this.isSetOffline()) {
                                    // TBaseHelper compares the primitive values and is consulted
                                    // only when both flags are set, since the presence check above
                                    // already matched.
                                    lastComparison = TBaseHelper.compareTo(this.offline, other.offline);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                lastComparison = Boolean.valueOf(this.isSetExpires()).compareTo(other.isSetExpires());
                                if (lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if (this.isSetExpires()) {
                                        lastComparison = TBaseHelper.compareTo(this.expires, other.expires);
                                        if (lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    // Reaching here means every field matched in both presence and
                                    // value.
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an id outside 1 to 6, so callers must check the result.
     */
    public TFieldIdEnum fieldForId(int fieldId) {
        return this.fieldEnumForId(fieldId);
    }

    public Field fieldEnumForId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    /**
     * Reads field headers in a loop and assigns each field whose id and wire type match. A field
     * with a mismatched type, or an unknown id, is skipped with TProtocolUtil.skip so the stream
     * stays aligned. Nothing is cleared beforehand, so fields missing from the stream keep
     * whatever values this object already held.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true) {
            TField schemeField = iprot.readFieldBegin();
            // A header type of 0 is the stop marker that ends the struct, and the method returns
            // right away.
            if (schemeField.type == 0) {
                return;
            }

            switch (schemeField.id) {
                case 1:
                    if (schemeField.type == 11) {
                        this.key = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (schemeField.type == 8) {
                        // The wire carries the enum's integer, which is turned back into a
                        // Priority through findByValue.
                        this.priority = Priority.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (schemeField.type == 12) {
                        // A fresh MessageContent is created before it reads its own nested struct
                        // from the same protocol, replacing any content already held.
                        this.content = new MessageContent();
                        this.content.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (schemeField.type == 8) {
                        this.placement = Placement.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (schemeField.type == 2) {
                        this.offline = iprot.readBool();
                        // The flag must be raised here, because a boolean value on its own cannot
                        // show that the field arrived.
                        this.setOfflineIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (schemeField.type == 10) {
                        this.expires = iprot.readI64();
                        this.setExpiresIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Emits only the present fields, in field-id order, each as a descriptor header followed by
     * its value, and ends with a single zero byte. Unset primitives are not written at all, so a
     * reader sees them as absent.
     */
    public void write(TProtocol oprot) throws TException {
        // Fails early when the protocol is missing or not a binary protocol
        if ((TBinaryProtocol) oprot == null) {
            throw null;
        }

        if (this.isSetKey()) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
        }

        if (this.isSetPriority()) {
            oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
            // Enums are written as their integer value, which is the form read converts back with
            // findByValue.
            oprot.writeI32(this.priority.getValue());
        }

        if (this.isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            // The nested content writes itself into the same protocol right after its header.
            this.content.write(oprot);
        }

        if (this.isSetPlacement()) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
        }

        if (this.isSetOffline()) {
            // The value that follows is a single byte written through the binary protocol cast, 1
            // for true and 0 for false.
            oprot.writeFieldBegin(OFFLINE_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.offline ? 1 : 0));
        }

        if (this.isSetExpires()) {
            oprot.writeFieldBegin(EXPIRES_FIELD_DESC);
            oprot.writeI64(this.expires);
        }

        // Field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Lists only the fields that are present, separated by ", " through the first flag. For
     * example, a key of "a" and expires of 5 give "InAppMessage(key:a, expires:5)".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("InAppMessage(");
        boolean first = true;
        if (this.isSetKey()) {
            sb.append("key:");
            if (this.key == null) {
                sb.append("null");
            } else {
                sb.append(this.key);
            }

            first = false;
        }

        if (this.isSetPriority()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("priority:");
            if (this.priority == null) {
                sb.append("null");
            } else {
                sb.append(this.priority);
            }

            first = false;
        }

        if (this.isSetContent()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("content:");
            if (this.content == null) {
                sb.append("null");
            } else {
                sb.append(this.content);
            }

            first = false;
        }

        if (this.isSetPlacement()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("placement:");
            if (this.placement == null) {
                sb.append("null");
            } else {
                sb.append(this.placement);
            }

            first = false;
        }

        if (this.isSetOffline()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("offline:");
            sb.append(this.offline);
            first = false;
        }

        if (this.isSetExpires()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("expires:");
            // Expires is the last field, so no first update is needed after it.
            sb.append(this.expires);
        }

        sb.append(")");
        return sb.toString();
    }

    static {
        // Builds one metadata entry per Field constant, recording its name, a requirement byte and
        // its value type; key also keeps the typedef name "MessageKey". The finished map is frozen
        // and registered under this class so that FieldMetaData can look it up by class.
        EnumMap tmpMap = new EnumMap(Field.class);
        tmpMap.put(Field.KEY, new FieldMetaData("key", (byte) 2, new FieldValueMetaData((byte) 11, "MessageKey")));
        tmpMap.put(Field.PRIORITY, new FieldMetaData("priority", (byte) 2, new EnumMetaData((byte) 16, Priority.class)));
        tmpMap.put(Field.CONTENT, new FieldMetaData("content", (byte) 2, new StructMetaData((byte) 12, MessageContent.class)));
        tmpMap.put(Field.PLACEMENT, new FieldMetaData("placement", (byte) 2, new EnumMetaData((byte) 16, Placement.class)));
        tmpMap.put(Field.OFFLINE, new FieldMetaData("offline", (byte) 2, new FieldValueMetaData((byte) 2)));
        tmpMap.put(Field.EXPIRES, new FieldMetaData("expires", (byte) 2, new FieldValueMetaData((byte) 10)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(InAppMessage.class, metaDataMap);
    }

    /**
     * Ties each numeric field id to its Field constant and its field name, for lookups by id or by
     * name.
     */
    public enum Field implements TFieldIdEnum {
        KEY((short) 1, "key"),
        PRIORITY((short) 2, "priority"),
        CONTENT((short) 3, "content"),
        PLACEMENT((short) 4, "placement"),
        OFFLINE((short) 5, "offline"),
        EXPIRES((short) 6, "expires");

        /**
         * Filled by the enum's static block, which runs after all six constants exist.
         */
        private static final Map<String, Field> NAME_MAP = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        private Field(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Returns null for any id without a field; findByThriftIdOrThrow is the variant that
         * throws.
         */
        public static Field findByThriftId(int id) {
            switch (id) {
                case 1:
                    return KEY;
                case 2:
                    return PRIORITY;
                case 3:
                    return CONTENT;
                case 4:
                    return PLACEMENT;
                case 5:
                    return OFFLINE;
                case 6:
                    return EXPIRES;
                default:
                    return null;
            }
        }

        /**
         * Throws IllegalArgumentException naming the id, for example "Field 9 doesn't exist!".
         */
        public static Field findByThriftIdOrThrow(int id) {
            Field fields = findByThriftId(id);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + id + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Matches the exact field name, such as "key", and returns null for any other string.
         */
        public static Field findByName(String name) {
            return NAME_MAP.get(name);
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Registers every constant under its field name, so findByName covers all six fields.
            Iterator iterator = EnumSet.allOf(Field.class).iterator();

            while (iterator.hasNext()) {
                Field f = (Field) iterator.next();
                NAME_MAP.put(f.getFieldName(), f);
            }

        }
    }
}
