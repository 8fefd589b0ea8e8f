/*
 * Wraps the single InitializeRequest argument of the initialize call and moves it to and from a
 * Thrift protocol stream. The nested Fields enum maps wire id 1 and the name "request" to that
 * argument. metaDataMap registers it with FieldMetaData once, at class load, as a struct of type
 * InitializeRequest. A null request means the argument is unset, and the isSet checks, equals,
 * compareTo and write all follow that rule. read and write frame the struct with begin and end
 * calls and hand the nested request's own contents to InitializeRequest.read and write.
 */
package com.evernote.messaging.args;

import com.evernote.inappmessage.InitializeRequest;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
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

@SuppressWarnings({"unused"})
public class InitializeArgs implements Serializable,
                                        Cloneable,
                                        Comparable<InitializeArgs> {

  // With one constant, each generic accessor below has a single case to switch on.
  public enum Fields implements TFieldIdEnum {
    REQUEST((short)1, "request");

    /**
     * Filled once by the static block below, so findByName returns null for an unknown or null
     * name.
     */
    private static final Map<String, Fields> BY_NAME = new HashMap<String, Fields>();

    static {
      for (Fields field : EnumSet.allOf(Fields.class)) {
        BY_NAME.put(field.getFieldName(), field);
      }
    }

    private final short _thriftId;
    private final String _fieldName;

    Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    /**
     * Any id other than 1 returns null.
     */
    public static Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return REQUEST;
        default:
          return null;
      }
    }


    /**
     * Throws IllegalArgumentException naming the id; for example, id 2 fails.
     */
    public static Fields findByThriftIdOrThrow(int fieldId) {
      Fields fields = findByThriftId(fieldId);
      if (fields == null)
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }


    public static Fields findByName(String name) {
      return BY_NAME.get(name);
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }


  public static final Map<Fields, FieldMetaData> metaDataMap;

  static {
    Map<Fields, FieldMetaData> map = new EnumMap<Fields, FieldMetaData>(Fields.class);
    // The value type byte 12 matches the wire type in REQUEST_FIELD_DESC and the type read accepts
    // for field 1.
    map.put(Fields.REQUEST, new FieldMetaData("request", (byte) 3,
        new StructMetaData((byte) 12, InitializeRequest.class)));
    metaDataMap = Collections.unmodifiableMap(map);
    FieldMetaData.addStructMetaDataMap(InitializeArgs.class, metaDataMap);
  }

  public InitializeArgs() {
  }

  public InitializeArgs(
    InitializeRequest request)
  {
    this();
    this.request = request;
  }

  public void clear() {
    this.request = null;
  }

  // STRUCT_DESC is passed to writeStructBegin. The field descriptor's id 1 must match the case in
  // read.
  private static final TStruct STRUCT_DESC = new TStruct("initialize_args");
  private static final TField REQUEST_FIELD_DESC = new TField("request", (byte) 12, (short)1);

  private InitializeRequest request;

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InitializeArgs(InitializeArgs other) {
    // Uses InitializeRequest's copy constructor, so the copy gets its own request object instead
    // of sharing other's; a null request stays null.
    if (other.isSetRequest()) {
      this.request = new InitializeRequest(other.request);
    }
  }

  public InitializeArgs deepCopy() {
    return new InitializeArgs(this);
  }


  public InitializeRequest getRequest() {
    return this.request;
  }

  public void setRequest(InitializeRequest request) {
    this.request = request;
  }

  public void unsetRequest() {
    this.request = null;
  }

  /** Returns true if field request is set (has been assigned a value) and false otherwise */
  public boolean isSetRequest() {
    return this.request != null;
  }

  // True has no effect, because set means non-null; false clears the request.
  public void setRequestIsSet(boolean value) {
    if (!value) {
      this.request = null;
    }
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
    setFieldValue((Fields)field, value);
  }

  // A null value unsets the request, and a value that is not an InitializeRequest throws
  // ClassCastException.
  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case REQUEST:
      if (value == null) {
        unsetRequest();
      } else {
        setRequest((InitializeRequest)value);
      }
      break;

    }
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return getFieldValue((Fields)field);
  }

  public Object getFieldValue(Fields field) {
    switch (field) {
    case REQUEST:
      return getRequest();

    }
    throw new IllegalStateException();
  }

  public boolean isSet(TFieldIdEnum field) {
    return isSet((Fields)field);
  }

  /** Returns true if the given field is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Null is rejected up front here, while the other generic accessors fail on null in their
    // switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case REQUEST:
      return isSetRequest();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof InitializeArgs))
      return false;
    if (this == that)
      return true;
    InitializeArgs other = (InitializeArgs)that;

    // Unset on both sides counts as equal and set on one side only as unequal; two set requests
    // defer to InitializeRequest.equals.
    boolean this_present_request = true && this.isSetRequest();
    boolean that_present_request = true && other.isSetRequest();
    if (this_present_request || that_present_request) {
      if (!(this_present_request && that_present_request))
        return false;
      if (!this.request.equals(other.request))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(InitializeArgs other) {
    // Instances of different runtime classes are ordered by class name before any field is looked
    // at.
    if (!getClass().equals(other.getClass()))
      return getClass().getName().compareTo(other.getClass().getName());

    int lastComparison = 0;

    // An unset request sorts before a set one, and two set requests defer to
    // InitializeRequest.compareTo.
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

  public Fields fieldForId(int fieldId) {
    return Fields.findByThriftId(fieldId);
  }

  // Loops until the stop field of type 0 and calls readFieldEnd after each field so the protocol
  // stays in step. Field 1 with type 12 replaces any earlier request. Other ids or types are
  // skipped and leave the request unchanged.
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == 12) {
            // A fresh object is created before reading, so the nested read fills empty fields
            // instead of merging into a previous request.
            this.request = new InitializeRequest();
            this.request.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  // A null request is left out, so a reader sees it as unset. When present, the nested write sits
  // between writeFieldBegin and writeFieldEnd.
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.request != null) {
      oprot.writeFieldBegin(REQUEST_FIELD_DESC);
      this.request.write(oprot);
      oprot.writeFieldEnd();
    }
    // marks the end of the struct's fields
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // A set request prints through its own toString.
    StringBuilder sb = new StringBuilder("initialize_args(");
    sb.append("request:");
    if (this.request == null) {
      sb.append("null");
    } else {
      sb.append(this.request);
    }
    sb.append(")");
    return sb.toString();
  }

}
