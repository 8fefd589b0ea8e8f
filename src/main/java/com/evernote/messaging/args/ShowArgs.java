package com.evernote.messaging.args;

import com.evernote.inappmessage.ShowRequest;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments of the show call.
 */
@SuppressWarnings("all") public class ShowArgs implements Serializable, Cloneable, Comparable<ShowArgs> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("show_args");
  private static final com.evernote.thrift.protocol.TField REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("request", (byte) 12, (short) 1);

  /**
   * show request
   */
  ShowRequest request;

  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum ShowArgsField implements com.evernote.thrift.TFieldIdEnum {
    /**
     * show request
     */
    REQUEST((short) 1, "request");

    private static final Map<String, ShowArgsField> BY_NAME = new HashMap<String, ShowArgsField>();

    static {
      for (ShowArgsField field : EnumSet.allOf(ShowArgsField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    private final short _thriftId;
    private final String _fieldName;

    ShowArgsField(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }

    public static ShowArgsField findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // REQUEST
          return REQUEST;
        default:
          return null;
      }
    }

    /**
     * Find the field constant that matches fieldId, throwing an exception if it is not found.
     */
    public static ShowArgsField findByThriftIdOrThrow(int fieldId) {
      ShowArgsField fields = findByThriftId(fieldId);

      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      }

      return fields;
    }

    /**
     * Find the field constant that matches name, or null if its not found.
     */
    public static ShowArgsField findByName(String name) {
      return BY_NAME.get(name);
    }
  }

  public static final Map<ShowArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

  static {
    Map<ShowArgsField, com.evernote.thrift.meta_data.FieldMetaData> tmpMetaDataMap = new EnumMap<ShowArgsField, com.evernote.thrift.meta_data.FieldMetaData>(ShowArgsField.class);
    tmpMetaDataMap.put(ShowArgsField.REQUEST, new com.evernote.thrift.meta_data.FieldMetaData("request", (byte) 3,
        new com.evernote.thrift.meta_data.StructMetaData((byte) 12, ShowRequest.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    // Registration happens once, when the class loads, so the metadata can be looked up by class
    // before any instance exists.
    com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(ShowArgs.class, metaDataMap);
  }

  public ShowArgs() {
  }

  public ShowArgs(ShowRequest request) {
    this();
    this.request = request;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ShowArgs(ShowArgs other) {
    if (other.isSetRequest()) {
      // The copy builds a new request from the other one, so later changes to one object's request
      // do not reach the other.
      this.request = new ShowRequest(other.request);
    }
  }

  public ShowArgs deepCopy() {
    return new ShowArgs(this);
  }

  public void clear() {
    this.request = null;
  }

  /**
   * show request
   */
  public ShowRequest getRequest() {
    return this.request;
  }

  /**
   * show request
   */
  public void setRequest(ShowRequest request) {
    this.request = request;
  }

  public void unsetRequest() {
    this.request = null;
  }

  /**
   * Returns true if field request is set (has been assigned a value) and false otherwise
   */
  public boolean isSetRequest() {
    return this.request != null;
  }

  /**
   * Passing true has no effect, since being set here means only that the request is non-null.
   */
  public void setRequestIsSet(boolean value) {
    if (!value) {
      this.request = null;
    }
  }

  public Object getFieldValue(ShowArgsField field) {
    switch(field) {
      case REQUEST:
        return getRequest();
    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(com.evernote.thrift.TFieldIdEnum fieldId) {
    return this.getFieldValue((ShowArgsField) fieldId);
  }

  /**
   * Sets the field represented by the specified field to the specified value. Note that the generic type information
   * is lost in the case of a setFieldValue() call, so a <code>ClassCastException</code> will be thrown if the class of
   * the provided value is not assignable to the Java type expected by this field.
   */
  public void setFieldValue(ShowArgsField field, Object value) {
    switch(field) {
      case REQUEST:
        // A null value unsets the field; any other value that is not a ShowRequest throws
        // ClassCastException.
        if (value == null) {
          unsetRequest();
        } else {
          setRequest((ShowRequest) value);
        }
        break;
    }
  }

  public void setFieldValue(com.evernote.thrift.TFieldIdEnum fieldId, Object value) {
    this.setFieldValue((ShowArgsField) fieldId, value);
  }

  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
   */
  public boolean isSet(ShowArgsField field) {
    // A null field throws IllegalArgumentException before the switch is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch(field) {
      case REQUEST:
        return isSetRequest();
    }
    throw new IllegalStateException();
  }

  public boolean isSet(com.evernote.thrift.TFieldIdEnum fieldId) {
    return this.isSet((ShowArgsField) fieldId);
  }

  @Override public boolean equals(Object that) {
    if (!(that instanceof ShowArgs)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    ShowArgs other = (ShowArgs) that;

    boolean this_present_request = true && this.isSetRequest();
    boolean that_present_request = true && other.isSetRequest();
    // A request that is absent on both sides counts as equal, so two empty args objects compare
    // equal.
    if (this_present_request || that_present_request) {
      if (!(this_present_request && that_present_request)) {
        return false;
      }
      if (!this.request.equals(other.request)) {
        return false;
      }
    }

    return true;
  }

  @Override public int hashCode() {
    // The constant hash keeps equal instances in the same bucket, which equals() requires, at the
    // cost of putting every instance into one bucket.
    return 0;
  }

  public int compareTo(ShowArgs other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // An unset request sorts before a set one, because false compares below true.
    lastComparison = Boolean.valueOf(isSetRequest()).compareTo(other.isSetRequest());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRequest()) {
      lastComparison = this.request.compareTo(other.request);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public ShowArgsField fieldForId(int fieldId) {
    return ShowArgsField.findByThriftId(fieldId);
  }

  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      // A field type of 0 marks the end of the struct, so the loop stops there.
      if (field.type == 0) {
        break;
      }
      switch(field.id) {
        case 1: // REQUEST
          // A request is parsed only when the field carries type 12; any other type under id 1 is
          // skipped, leaving the request unchanged.
          if (field.type == 12) {
            this.request = new ShowRequest();
            this.request.read(iprot);
          } else {
            // Skipping by the declared type keeps the reader in step with the stream when a field
            // has an unexpected type.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped rather than rejected, so input with extra fields can
          // still be read.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }

  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // A null request writes no field at all, so the struct holds only the stop byte.
    if (this.request != null) {
      oprot.writeFieldBegin(REQUEST_FIELD_DESC);
      this.request.write(oprot);
    }
    ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0); //WRITE_FIELD_STOP
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder("show_args(").append("request:");
    if (this.request == null) {
      sb.append("null");
    } else {
      sb.append(this.request);
    }
    sb.append(")");
    return sb.toString();
  }
}
