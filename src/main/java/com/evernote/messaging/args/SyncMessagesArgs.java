/*
 * Holds the single struct parameter of the syncMessages call and converts it to and from a Thrift
 * protocol. The nested field enum maps field id 1 and the name "request" to one constant, and the
 * static metadata map built from that enum is registered with FieldMetaData when the class loads.
 * A null request means the field is unset: write omits it, read fills it only when a struct-typed
 * field 1 arrives, and equals, compareTo and toString treat null as the absent case. The generic
 * accessors accept the enum or a TFieldIdEnum, and they cast the latter to the enum.
 */
package com.evernote.messaging.args;

import com.evernote.inappmessage.MessageRequest;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments of the syncMessages call.
 */
@SuppressWarnings("all") public class SyncMessagesArgs implements Serializable, Cloneable, Comparable<SyncMessagesArgs> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("syncMessages_args");
  /**
   * This is the field header written before the request struct: name "request", type 12 (Thrift's
   * struct type) and id 1. The read method checks the same id and type when parsing.
   */
  private static final com.evernote.thrift.protocol.TField REQUEST_FIELD_DESC = new com.evernote.thrift.protocol.TField("request", (byte) 12, (short) 1);

  /**
   * message request
   */
  MessageRequest request;

  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum SyncMessagesArgsField implements com.evernote.thrift.TFieldIdEnum {
    /**
     * message request
     */
    REQUEST((short) 1, "request");

    /**
     * It is filled once, in the static block below, from every enum constant. As a result,
     * findByName returns null for any name other than "request".
     */
    private static final Map<String, SyncMessagesArgsField> BY_NAME = new HashMap<String, SyncMessagesArgsField>();

    static {
      for (SyncMessagesArgsField field : EnumSet.allOf(SyncMessagesArgsField.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    private final short _thriftId;
    private final String _fieldName;

    SyncMessagesArgsField(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }

    /**
     * Only id 1 resolves. Any other id, including 0 or a negative value, yields null, and
     * findByThriftIdOrThrow turns that null into an exception that names the id.
     */
    public static SyncMessagesArgsField findByThriftId(int fieldId) {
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
    public static SyncMessagesArgsField findByThriftIdOrThrow(int fieldId) {
      SyncMessagesArgsField fields = findByThriftId(fieldId);

      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      }

      return fields;
    }

    /**
     * Find the field constant that matches name, or null if its not found.
     */
    public static SyncMessagesArgsField findByName(String name) {
      return BY_NAME.get(name);
    }
  }

  public static final Map<SyncMessagesArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

  static {
    // The EnumMap is keyed by the field enum. It is wrapped as unmodifiable before publishing, so
    // readers of metaDataMap cannot change the metadata.
    Map<SyncMessagesArgsField, com.evernote.thrift.meta_data.FieldMetaData> tmpMetaDataMap = new EnumMap<SyncMessagesArgsField, com.evernote.thrift.meta_data.FieldMetaData>(SyncMessagesArgsField.class);
    tmpMetaDataMap.put(SyncMessagesArgsField.REQUEST, new com.evernote.thrift.meta_data.FieldMetaData("request", (byte) 3,
        new com.evernote.thrift.meta_data.StructMetaData((byte) 12, MessageRequest.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    // Registers the same unmodifiable map with FieldMetaData under this class, once, when the
    // class is first initialized.
    com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(SyncMessagesArgs.class, metaDataMap);
  }

  public SyncMessagesArgs() {
  }

  /**
   * Stores the reference as given, without copying it. Passing null leaves the field unset.
   */
  public SyncMessagesArgs(MessageRequest request) {
    this();
    this.request = request;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SyncMessagesArgs(SyncMessagesArgs other) {
    // The request is copied through MessageRequest's copy constructor, so later changes to the
    // source's request do not appear in the copy. An unset source gives an unset copy, and a null
    // other throws NullPointerException.
    if (other.isSetRequest()) {
      this.request = new MessageRequest(other.request);
    }
  }

  public SyncMessagesArgs deepCopy() {
    return new SyncMessagesArgs(this);
  }

  public void clear() {
    this.request = null;
  }

  /**
   * message request
   */
  public MessageRequest getRequest() {
    return this.request;
  }

  /**
   * message request
   */
  public void setRequest(MessageRequest request) {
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
   * Only false has an effect, which is to clear the request. True cannot mark the field as set
   * without a value, so it does nothing.
   */
  public void setRequestIsSet(boolean value) {
    if (!value) {
      this.request = null;
    }
  }

  /**
   * The switch has only the REQUEST case. A null field throws NullPointerException at the switch,
   * and no current constant reaches the trailing IllegalStateException.
   */
  public Object getFieldValue(SyncMessagesArgsField field) {
    switch(field) {
      case REQUEST:
        return getRequest();
    }
    throw new IllegalStateException();
  }

  /**
   * The cast throws ClassCastException when given a TFieldIdEnum from another struct's enum.
   */
  public Object getFieldValue(com.evernote.thrift.TFieldIdEnum fieldId) {
    return this.getFieldValue((SyncMessagesArgsField) fieldId);
  }

  /**
   * Sets the field represented by the specified field to the specified value. Note that the generic type information
   * is lost in the case of a setFieldValue() call, so a <code>ClassCastException</code> will be thrown if the class of
   * the provided value is not assignable to the Java type expected by this field.
   */
  public void setFieldValue(SyncMessagesArgsField field, Object value) {
    switch(field) {
      case REQUEST:
        // A null value goes to unsetRequest, which clears the field the same way setRequest(null)
        // would.
        if (value == null) {
          unsetRequest();
        } else {
          setRequest((MessageRequest) value);
        }
        break;
    }
  }

  public void setFieldValue(com.evernote.thrift.TFieldIdEnum fieldId, Object value) {
    this.setFieldValue((SyncMessagesArgsField) fieldId, value);
  }

  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
   */
  public boolean isSet(SyncMessagesArgsField field) {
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
    return this.isSet((SyncMessagesArgsField) fieldId);
  }

  @Override public boolean equals(Object that) {
    if (!(that instanceof SyncMessagesArgs)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    SyncMessagesArgs other = (SyncMessagesArgs) that;

    boolean this_present_request = true && this.isSetRequest();
    boolean that_present_request = true && other.isSetRequest();
    // If both requests are unset, the objects are equal. If only one is set, they are unequal. If
    // both are set, the result depends on MessageRequest.equals.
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

  /**
   * Returns the constant 0 for every instance, which keeps it consistent with equals whatever the
   * request holds.
   */
  @Override public int hashCode() {
    return 0;
  }

  public int compareTo(SyncMessagesArgs other) {
    // Objects of different runtime classes, such as a subclass, are ordered by class name instead
    // of by field.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // An unset request sorts before a set one because false compares below true. If this is unset
    // and other is set, the result is -1; the reverse gives 1.
    lastComparison = Boolean.valueOf(isSetRequest()).compareTo(other.isSetRequest());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Both requests have the same set state at this point. If both are set, the order falls to
    // MessageRequest.compareTo; if both are unset, the result is 0.
    if (isSetRequest()) {
      lastComparison = this.request.compareTo(other.request);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public SyncMessagesArgsField fieldForId(int fieldId) {
    return SyncMessagesArgsField.findByThriftId(fieldId);
  }

  /**
   * Reads fields until one with type 0, the stop marker, arrives. Any mismatched type or unknown
   * id is skipped, so the stream stays aligned for the next field.
   */
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch(field.id) {
        case 1: // REQUEST
          if (field.type == 12) {
            // A fresh MessageRequest is created for each occurrence. If field 1 appears twice, the
            // second value replaces the first.
            this.request = new MessageRequest();
            this.request.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Passing Integer.MAX_VALUE as the depth places no practical limit on how deeply nested
          // values are skipped.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }

  /**
   * Writes the struct begin, then the request field only if it is non-null, then the stop marker
   * and the struct end. An unset request produces an empty struct, which read turns back into an
   * unset field.
   */
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.request != null) {
      oprot.writeFieldBegin(REQUEST_FIELD_DESC);
      this.request.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override public String toString() {
    // An unset request gives syncMessages_args(request:null). Otherwise the request's own toString
    // is appended inside the parentheses.
    StringBuilder sb = new StringBuilder("syncMessages_args(").append("request:");
    if (this.request == null) {
      sb.append("null");
    } else {
      sb.append(this.request);
    }
    sb.append(")");
    return sb.toString();
  }
}
