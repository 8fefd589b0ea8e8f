/*
 * Carries the single argument of the log call, a message string, and converts it to and from
 * Thrift's field encoding. read loops over incoming fields until the stop marker, keeping field 1
 * when its wire type is string and skipping all others. write outputs field 1 only if the message
 * is non-null and always finishes with a stop byte. Whether the field is set depends solely on the
 * message being non-null, which the setters, copy constructor, equals and compareTo all rely on.
 * The Fields enum relates id 1 and the name "message" to the field, and metaDataMap gives its
 * Thrift type description.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* Arguments for the log() RPC.
*
*/
public class LogArgs implements Serializable, Cloneable, Comparable<LogArgs> {
  private static final TStruct STRUCT_DESC = new TStruct("log_args");

  /**
   * Field id 1 carried with wire type 11, the Thrift string type.
   */
  private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short)1);

  /**
   * Null serves as the unset state; there is no isset flag.
   */
  String message;

  /**
   * Lookup through TFieldIdEnum; ids other than 1 give null.
   */
  public TFieldIdEnum fieldForId(int fieldId) {
    return findField(fieldId);
  }

  public LogArgs.Fields findField(int fieldId) {
    return LogArgs.Fields.findByThriftId(fieldId);
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Fields implements TFieldIdEnum {
    MESSAGE((short)1, "message");

    /**
     * Filled once by the static block from each constant's name and only read afterwards.
     */
    private static final Map<String, Fields> byName = new HashMap<String, Fields>();

    static {
      for (Fields field : EnumSet.allOf(Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the field associated with the given field ID.
     */
    public static Fields findByThriftId(int fieldId) {
      // Id 1 is the only known field; anything else returns null.
      switch(fieldId) {
        case 1: // MESSAGE
          return MESSAGE;
        default:
          return null;
      }
    }

    /**
     * Find the field associated with the given field ID, throwing an exception if it is not found.
     */
    public static Fields findByThriftIdOrThrow(int fieldId) {
      Fields field = findByThriftId(fieldId);
      // For example, id 3 has no field, so an IllegalArgumentException containing that id is
      // thrown.
      if (field == null) throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", fieldId, " doesn't exist!"));
      return field;
    }

    /**
     * Find the field associated with the given field name.
     */
    public static Fields findByName(String name) {
      // Exact-name lookup: "message" gives MESSAGE, and "Message" or null gives null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    /**
     * Get the Thrift field id for the named field.
     */
    public short getThriftFieldId() {
      return _thriftId;
    }

    /**
     * Get the field's name.
     */
    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<Fields, FieldMetaData> metaDataMap;

  static {
    // Collected in an EnumMap and then wrapped as unmodifiable; 3 is Thrift's default requirement
    // and 11 the string type.
    Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
    tmpMap.put(Fields.MESSAGE, new FieldMetaData("message", (byte) 3,
        new FieldValueMetaData((byte) 11)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this description with FieldMetaData under this class.
    FieldMetaData.addStructMetaDataMap(LogArgs.class, metaDataMap);
  }

  public LogArgs() {
  }

  public LogArgs(
    String message)
  {
    this();
    this.message = message;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LogArgs(LogArgs other) {
    // An unset source leaves the copy unset; a set string is shared by reference.
    if (other.isSetMessage()) {
      this.message = other.message;
    }
  }

  public LogArgs deepCopy() {
    return new LogArgs(this);
  }

  public void clear() {
    this.message = null;
  }

  /**
   * The message to log
   *
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * The message to log
   *
   */
  public void setMessage(String message) {
    this.message = message;
  }

  public void unsetMessage() {
    this.message = null;
  }

  /** Returns true if field message is set (has been assigned a value) and false otherwise */
  public boolean isSetMessage() {
    return this.message != null;
  }

  /**
   * Only false has an effect, clearing the message; true cannot mark a null message as set.
   */
  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case MESSAGE:
      // A null value unsets the message; a non-String value fails the cast with
      // ClassCastException.
      if (value == null) {
        unsetMessage();
      } else {
        setMessage((String)value);
      }
      break;

    }
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
    // Passing another struct's Fields constant throws ClassCastException at this cast.
    setFieldValue((Fields)field, value);
  }

  public Object getFieldValue(Fields field) {
    // A null field throws NullPointerException when this switch runs.
    switch (field) {
    case MESSAGE:
      return getMessage();

    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return getFieldValue((Fields)field);
  }

  /** Returns true if the given field is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Null is refused with IllegalArgumentException, unlike getFieldValue and setFieldValue, which
    // throw NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case MESSAGE:
      return isSetMessage();
    }
    throw new IllegalStateException();
  }

  public boolean isSet(TFieldIdEnum field) {
    return isSet((Fields)field);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof LogArgs))
      return false;
    if (this == that)
      return true;
    LogArgs other = (LogArgs) that;

    // Equal when both messages are unset, or both set and equal as strings; a set and an unset
    // message differ.
    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && other.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(other.message))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns 0 for every instance, which is consistent with equals.
    return 0;
  }

  @Override
  public int compareTo(LogArgs other) {
    if (!LogArgs.class.equals(other.getClass())) {
      return LogArgs.class.getName().compareTo(LogArgs.class.getName());
    }

    int lastComparison = 0;

    // Presence decides first: an unset message sorts before a set one because false precedes true.
    lastComparison = Boolean.valueOf(isSetMessage()).compareTo(other.isSetMessage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessage()) {
      // Both are set here; String order decides, e.g. "error" sorts before "info" with a negative
      // result.
      lastComparison = this.message.compareTo(other.message);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Type 0 signals the end of the field list.
      if (field.type == 0) { // STOP
        break;
      }
      switch (field.id)
      {
        case 1: // MESSAGE
          // Field 1 is taken only when its type is string; other types are skipped so the next
          // field header is read correctly.
          if (field.type == 11) {
            this.message = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Any unrecognized field id is skipped rather than raising an error.
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * oprot has to be a TBinaryProtocol, because the closing stop byte 0 goes through a cast that
   * throws ClassCastException for other protocols.
   */
  public void write(TProtocol oprot) throws TException {
    // An unset message writes no field header, so only the stop byte appears.
    if (this.message != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(this.message);
    }
    // field stop marker
    ((TBinaryProtocol) oprot).writeByte((byte)0);
  }

  @Override
  public String toString() {
    // The message is appended after the prefix pieces, and a null message appears as null.
    StringBuilder sb = TextHelpers.newBuilderTwo("log_args(", "message:");
    if (this.message == null) {
      sb.append("null");
    } else {
      sb.append(this.message);
    }
    sb.append(")");
    return sb.toString();
  }
}
