/*
 * Holds a four-field record (an EventType, a long timestamp and two strings) and converts it to
 * and from a Thrift protocol stream. Each field has a numeric wire id, and the nested Field enum
 * maps ids and names to fields; read, write, getFieldValue, setFieldValue and isSet all dispatch
 * on those fields. The object fields count as set when they are non-null, but the primitive
 * timestamp keeps its set state in a separate flag array. Writing, comparing, equality and
 * toString consider only fields that are set. Reading consumes fields until a zero type marker,
 * and write ends with that same marker.
 */
package com.evernote.inappmessage;

import java.io.Serializable;

public class Event implements Serializable, Cloneable, Comparable<Event> {
  /**
   * Struct descriptor named "Event". No method in this class reads it.
   */
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("Event");

  /**
   * Type of the event
   * @see EventType
   */
  private EventType type;

  /**
   * Time for the event
   */
  private long timeOccurred;

  private String messageKey;

  private String label;

  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum Field implements com.evernote.thrift.TFieldIdEnum {
    /**
     * Type of the event
     * @see EventType
     */
    TYPE((short)1, "type"),
    /**
     * Time for the event
     */
    TIME_OCCURRED((short)2, "timeOccurred"),
    MESSAGE_KEY((short)3, "messageKey"),
    LABEL((short)4, "label");

    /**
     * Filled once in the static block below from every constant, so findByName is a plain map
     * lookup.
     */
    private static final java.util.Map<String, Field> fieldNameMap = new java.util.HashMap<>();
    static {
      for (Field f : java.util.EnumSet.allOf(Field.class)) {
        fieldNameMap.put(f.getFieldName(), f);
      }
    }

    private final String _fieldName;
    private final short _thriftId;

    Field(short id, String name) {
      _thriftId = id;
      _fieldName = name;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }

    /**
     * Find the constant that matches fieldName, or null if its not found.
     */
    public static Field findByName(String fieldName) {
      return fieldNameMap.get(fieldName);
    }

    /**
     * Find the constant that matches fieldId, or null if its not found.
     */
    public static Field findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return TYPE;
        case 2:
          return TIME_OCCURRED;
        case 3:
          return MESSAGE_KEY;
        case 4:
          return LABEL;
        default:
          return null;
      }
    }

    /**
     * Find the constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static Field findByThriftIdOrThrow(int fieldId) {
      Field fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }
  }

  // isset id assignments
  private static final int __TIMEOCCURRED_ISSET_ID = 0;
  /**
   * Only the primitive timeOccurred needs a flag, because a long has no null to mark it unset.
   * Slot __TIMEOCCURRED_ISSET_ID, which is 0, holds that flag, so the array has length 1.
   */
  private boolean[] __isset_vector = new boolean[1];
  /**
   * Built as an EnumMap keyed by Field, wrapped as unmodifiable, and registered under Event.class
   * so that shared metadata lookups can find it.
   */
  public static final java.util.Map<Field, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

  static {
    // requirement type 2 is optional; value types: 16 enum, 10 i64, 11 string
    java.util.Map<Field, com.evernote.thrift.meta_data.FieldMetaData> tmpMetaDataMap = new java.util.EnumMap<>(Field.class);
    tmpMetaDataMap.put(Field.TYPE,
        new com.evernote.thrift.meta_data.FieldMetaData("type", (byte) 2,
        new com.evernote.thrift.meta_data.EnumMetaData((byte) 16, EventType.class)));
    tmpMetaDataMap.put(Field.TIME_OCCURRED,
        new com.evernote.thrift.meta_data.FieldMetaData("timeOccurred", (byte) 2,
        new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 10)));
    tmpMetaDataMap.put(Field.MESSAGE_KEY,
        new com.evernote.thrift.meta_data.FieldMetaData("messageKey", (byte) 2,
        new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11, "MessageKey")));
    tmpMetaDataMap.put(Field.LABEL,
        new com.evernote.thrift.meta_data.FieldMetaData("label", (byte) 2,
        new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
    metaDataMap = java.util.Collections.unmodifiableMap(tmpMetaDataMap);
    com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(Event.class, metaDataMap);
  }

  public Event() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Event(Event other) {
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetType()) {
      this.type = other.type;
    }
    this.timeOccurred = other.timeOccurred;
    if (other.isSetMessageKey()) {
      this.messageKey = other.messageKey;
    }
    if (other.isSetLabel()) {
      this.label = other.label;
    }
  }

  public Event deepCopy() {
    return new Event(this);
  }

  /**
   * Returns every field to unset. The timestamp needs both its flag cleared and its value zeroed,
   * while the object fields need only null.
   */
  public void clear() {
    this.type = null;
    setTimeOccurredIsSet(false);
    this.timeOccurred = 0;
    this.messageKey = null;
    this.label = null;
  }

  /**
   * Type of the event
   * @see EventType
   */
  public EventType getType() {
    return this.type;
  }

  /**
   * Type of the event
   * @see EventType
   */
  public void setType(EventType type) {
    this.type = type;
  }

  public void unsetType() {
    this.type = null;
  }

  /** Returns true if field type is set (has been assigned a value) and false otherwise */
  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * Passing true does nothing, because an object field becomes set only when a non-null value is
   * assigned.
   */
  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  /**
   * Time for the event
   */
  public long getTimeOccurred() {
    return this.timeOccurred;
  }

  /**
   * Time for the event
   */
  public void setTimeOccurred(long timeOccurred) {
    // Setting the flag here is what makes a timestamp of 0 count as present. Without it, write and
    // equals would ignore the value.
    this.timeOccurred = timeOccurred;
    setTimeOccurredIsSet(true);
  }

  /**
   * Clears only the flag and keeps the stored long, which stays readable through getTimeOccurred
   * but is no longer written or compared.
   */
  public void unsetTimeOccurred() {
    __isset_vector[__TIMEOCCURRED_ISSET_ID] = false;
  }

  /** Returns true if field timeOccurred is set (has been assigned a value) and false otherwise */
  public boolean isSetTimeOccurred() {
    return __isset_vector[__TIMEOCCURRED_ISSET_ID];
  }

  public void setTimeOccurredIsSet(boolean value) {
    __isset_vector[__TIMEOCCURRED_ISSET_ID] = value;
  }

  public String getMessageKey() {
    return this.messageKey;
  }

  public void setMessageKey(String messageKey) {
    this.messageKey = messageKey;
  }

  public void unsetMessageKey() {
    this.messageKey = null;
  }

  /** Returns true if field messageKey is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageKey() {
    return this.messageKey != null;
  }

  public void setMessageKeyIsSet(boolean value) {
    if (!value) {
      this.messageKey = null;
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

  /** Returns true if field label is set (has been assigned a value) and false otherwise */
  public boolean isSetLabel() {
    return this.label != null;
  }

  public void setLabelIsSet(boolean value) {
    if (!value) {
      this.label = null;
    }
  }

  public com.evernote.thrift.TFieldIdEnum fieldForId(int fieldId) {
    return fieldForThriftId(fieldId);
  }

  public Field fieldForThriftId(int fieldId) {
    return Field.findByThriftId(fieldId);
  }

  public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
    return getFieldValue((Field) field);
  }

  /**
   * Returns the timestamp boxed as a Long. For the other fields, it returns null when they are
   * unset.
   */
  public Object getFieldValue(Field field) {
    switch (field) {
    case TYPE:
      return getType();

    case TIME_OCCURRED:
      return Long.valueOf(getTimeOccurred());

    case MESSAGE_KEY:
      return getMessageKey();

    case LABEL:
      return getLabel();

    default:
      // Reached only for a Field constant with no case above.
      throw new IllegalStateException();
    }
  }

  public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
    setFieldValue((Field) field, value);
  }

  /**
   * A null value unsets the field. A non-null value must be of the field's own type, or the cast
   * throws ClassCastException; for TIME_OCCURRED, a Long is unboxed and its flag is set.
   */
  public void setFieldValue(Field field, Object value) {
    switch (field) {
    case TYPE:
      if (value == null) {
        unsetType();
      } else {
        setType((EventType)value);
      }
      break;

    case TIME_OCCURRED:
      if (value == null) {
        unsetTimeOccurred();
      } else {
        setTimeOccurred((Long)value);
      }
      break;

    case MESSAGE_KEY:
      if (value == null) {
        unsetMessageKey();
      } else {
        setMessageKey((String)value);
      }
      break;

    case LABEL:
      if (value == null) {
        unsetLabel();
      } else {
        setLabel((String)value);
      }
      break;
    }
  }

  public boolean isSet(com.evernote.thrift.TFieldIdEnum field) {
    return isSet((Field) field);
  }

  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
   */
  public boolean isSet(Field field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case TYPE:
      return isSetType();
    case TIME_OCCURRED:
      return isSetTimeOccurred();
    case MESSAGE_KEY:
      return isSetMessageKey();
    case LABEL:
      return isSetLabel();
    }
    // Reached only if a Field constant is added without a case above.
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof Event)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Event ev = (Event)that;
    boolean this_present_type = this.isSetType();
    boolean that_present_type = ev.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (!this.type.equals(ev.type))
        return false;
    }
    boolean this_present_timeOccurred = this.isSetTimeOccurred();
    boolean that_present_timeOccurred = ev.isSetTimeOccurred();
    if (this_present_timeOccurred || that_present_timeOccurred) {
      if (!(this_present_timeOccurred && that_present_timeOccurred))
        return false;
      if (this.timeOccurred != ev.timeOccurred)
        return false;
    }
    boolean this_present_messageKey = this.isSetMessageKey();
    boolean that_present_messageKey = ev.isSetMessageKey();
    if (this_present_messageKey || that_present_messageKey) {
      if (!(this_present_messageKey && that_present_messageKey))
        return false;
      if (!this.messageKey.equals(ev.messageKey))
        return false;
    }
    boolean this_present_label = this.isSetLabel();
    boolean that_present_label = ev.isSetLabel();
    if (this_present_label || that_present_label) {
      if (!(this_present_label && that_present_label))
        return false;
      if (!this.label.equals(ev.label))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(Event other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetType()).compareTo(other.isSetType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetType()) {
      lastComparison =  this.type.compareTo(other.type);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTimeOccurred()).compareTo(other.isSetTimeOccurred());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTimeOccurred()) {
      // Compares the timestamps as longs through the library helper, so the result's sign follows
      // their numeric order.
      lastComparison =  com.evernote.thrift.TBaseHelper.compareTo(this.timeOccurred, other.timeOccurred);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMessageKey()).compareTo(other.isSetMessageKey());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessageKey()) {
      lastComparison =  this.messageKey.compareTo(other.messageKey);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLabel()).compareTo(other.isSetLabel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLabel()) {
      lastComparison =  this.label.compareTo(other.label);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Loops over incoming field headers and dispatches on the field id. A field whose wire type does
   * not match the expected one (8 for type, read as i32; 10 for the i64 timestamp; 11 for the
   * strings), or whose id is unknown, is skipped so the stream stays aligned for the next header.
   */
  public void read(com.evernote.thrift.protocol.TProtocol iProt) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField field;
    iProt.readStructBegin();
    while (true) {
      field = iProt.readFieldBegin();
      // field type 0 marks the end of the struct
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == 8) {
            // The wire integer is mapped through EventType.findByValue, and whatever that returns
            // becomes type. isSetType then depends only on whether the result is non-null.
            this.type = EventType.findByValue(iProt.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProt, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (field.type == 10) {
            this.timeOccurred = iProt.readI64();
            // Reading a timestamp must raise its flag too, or the decoded value would count as
            // absent.
            setTimeOccurredIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProt, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (field.type == 11) {
            this.messageKey = iProt.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProt, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4:
          if (field.type == 11) {
            this.label = iProt.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProt, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iProt, field.type, Integer.MAX_VALUE);
      }
    }
  }

  /**
   * Emits only the set fields, in id order, each as a header from the descriptors below followed
   * by its value. It then writes a single zero byte, which is the end marker that read stops on.
   */
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    if (this.isSetType()) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(this.type.getValue());
    }
    if (this.isSetTimeOccurred()) {
      oprot.writeFieldBegin(TIME_OCCURRED_FIELD_DESC);
      oprot.writeI64(this.timeOccurred);
    }
    if (this.isSetMessageKey()) {
      oprot.writeFieldBegin(MESSAGE_KEY_FIELD_DESC);
      oprot.writeString(this.messageKey);
    }
    if (this.isSetLabel()) {
      oprot.writeFieldBegin(LABEL_FIELD_DESC);
      oprot.writeString(this.label);
    }
    ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte)0);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Event(");
    boolean first = true;

    if (isSetType()) {
      sb.append("type:");
      if (this.type == null) {
        sb.append("null");
      } else {
        sb.append(this.type);
      }
      first = false;
    }
    if (isSetTimeOccurred()) {
      if (!first) sb.append(", ");
      sb.append("timeOccurred:");
      sb.append(this.timeOccurred);
      first = false;
    }
    if (isSetMessageKey()) {
      if (!first) sb.append(", ");
      sb.append("messageKey:");
      if (this.messageKey == null) {
        sb.append("null");
      } else {
        sb.append(this.messageKey);
      }
      first = false;
    }
    if (isSetLabel()) {
      if (!first) sb.append(", ");
      sb.append("label:");
      if (this.label == null) {
        sb.append("null");
      } else {
        sb.append(this.label);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Each descriptor holds a field's name, wire type code and id. write passes them as field
   * headers, and their type codes match the ones read checks for each id.
   */
  private static final com.evernote.thrift.protocol.TField TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("type", (byte) 8, (short)1);
  private static final com.evernote.thrift.protocol.TField TIME_OCCURRED_FIELD_DESC = new com.evernote.thrift.protocol.TField("timeOccurred", (byte) 10, (short)2);
  private static final com.evernote.thrift.protocol.TField MESSAGE_KEY_FIELD_DESC = new com.evernote.thrift.protocol.TField("messageKey", (byte) 11, (short)3);
  private static final com.evernote.thrift.protocol.TField LABEL_FIELD_DESC = new com.evernote.thrift.protocol.TField("label", (byte) 11, (short)4);
}
