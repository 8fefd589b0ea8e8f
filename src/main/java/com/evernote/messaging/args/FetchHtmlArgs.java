/*
 * Holds the one argument of the fetchHtml call, a URI string, and reads or writes it in Thrift's
 * field format. During read, fields are consumed until the stop marker; field 1 is kept only when
 * its wire type is string, and every other field is skipped. During write, field 1 is emitted when
 * the uri is non-null, followed by a stop byte. A null uri is the only sign of an unset field, and
 * the accessors, copy constructor, equals and compareTo all depend on that. The Fields enum links
 * id 1 and the name "uri" to the field, while metaDataMap records its type for Thrift metadata.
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
* Arguments for the fetchHtml() RPC.
*
*/
public class FetchHtmlArgs implements Serializable, Cloneable, Comparable<FetchHtmlArgs> {
  private static final TStruct STRUCT_DESC = new TStruct("fetchHtml_args");

  /**
   * Field id 1 with wire type 11, Thrift's string type.
   */
  private static final TField URI_FIELD_DESC = new TField("uri", (byte) 11, (short)1);

  /**
   * Null means unset; no separate isset flag exists.
   */
  String uri;

  /**
   * Generic lookup through TFieldIdEnum; returns null for every id except 1.
   */
  public TFieldIdEnum fieldForId(int fieldId) {
    return findField(fieldId);
  }

  public FetchHtmlArgs.Fields findField(int fieldId) {
    return FetchHtmlArgs.Fields.findByThriftId(fieldId);
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Fields implements TFieldIdEnum {
    URI((short)1, "uri");

    /**
     * Populated once in the static block from each constant's field name, then only read.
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
      // Only id 1 maps to a field; any other id yields null instead of an error.
      switch(fieldId) {
        case 1: // URI
          return URI;
        default:
          return null;
      }
    }

    /**
     * Find the field associated with the given field ID, throwing an exception if it is not found.
     */
    public static Fields findByThriftIdOrThrow(int fieldId) {
      Fields field = findByThriftId(fieldId);
      // For example, id 5 finds nothing, so the IllegalArgumentException thrown names that id in
      // its message.
      if (field == null) throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", fieldId, " doesn't exist!"));
      return field;
    }

    /**
     * Find the field associated with the given field name.
     */
    public static Fields findByName(String name) {
      // Matches the exact name: "uri" gives URI, while "URI" or null gives null.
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
    // Filled in an EnumMap, then exposed as an unmodifiable view; 3 is Thrift's default
    // requirement and 11 the string type.
    Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
    tmpMap.put(Fields.URI, new FieldMetaData("uri", (byte) 3,
        new FieldValueMetaData((byte) 11)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the description with FieldMetaData under this class.
    FieldMetaData.addStructMetaDataMap(FetchHtmlArgs.class, metaDataMap);
  }

  public FetchHtmlArgs() {
  }

  public FetchHtmlArgs(
    String uri)
  {
    this();
    this.uri = uri;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public FetchHtmlArgs(FetchHtmlArgs other) {
    // Copies nothing when the source is unset; a set string is shared by reference.
    if (other.isSetUri()) {
      this.uri = other.uri;
    }
  }

  public FetchHtmlArgs deepCopy() {
    return new FetchHtmlArgs(this);
  }

  public void clear() {
    this.uri = null;
  }

  /**
   * The URI to fetch
   *
   */
  public String getUri() {
    return this.uri;
  }

  /**
   * The URI to fetch
   *
   */
  public void setUri(String uri) {
    this.uri = uri;
  }

  public void unsetUri() {
    this.uri = null;
  }

  /** Returns true if field uri is set (has been assigned a value) and false otherwise */
  public boolean isSetUri() {
    return this.uri != null;
  }

  /**
   * True is ignored since only a non-null uri counts as set; false clears the value.
   */
  public void setUriIsSet(boolean value) {
    if (!value) {
      this.uri = null;
    }
  }

  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case URI:
      // Null unsets the field; a non-String value throws ClassCastException at the cast.
      if (value == null) {
        unsetUri();
      } else {
        setUri((String)value);
      }
      break;

    }
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
    // A Fields constant belonging to another struct fails this cast with ClassCastException.
    setFieldValue((Fields)field, value);
  }

  public Object getFieldValue(Fields field) {
    // Switching on a null field throws NullPointerException here.
    switch (field) {
    case URI:
      return getUri();

    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return getFieldValue((Fields)field);
  }

  /** Returns true if the given field is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Null is rejected with IllegalArgumentException, whereas the get and set methods throw
    // NullPointerException for it.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case URI:
      return isSetUri();
    }
    throw new IllegalStateException();
  }

  public boolean isSet(TFieldIdEnum field) {
    return isSet((Fields)field);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof FetchHtmlArgs))
      return false;
    if (this == that)
      return true;
    FetchHtmlArgs other = (FetchHtmlArgs) that;

    // Both unset counts as equal; otherwise both must be set and hold equal strings, compared
    // case-sensitively.
    boolean this_present_uri = true && this.isSetUri();
    boolean that_present_uri = true && other.isSetUri();
    if (this_present_uri || that_present_uri) {
      if (!(this_present_uri && that_present_uri))
        return false;
      if (!this.uri.equals(other.uri))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash of 0 for every instance, which remains consistent with equals.
    return 0;
  }

  @Override
  public int compareTo(FetchHtmlArgs other) {
    if (!FetchHtmlArgs.class.equals(other.getClass())) {
      return FetchHtmlArgs.class.getName().compareTo(FetchHtmlArgs.class.getName());
    }

    int lastComparison = 0;

    // Presence is compared first: unset orders before set, as Boolean false precedes true.
    lastComparison = Boolean.valueOf(isSetUri()).compareTo(other.isSetUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUri()) {
      // Lexicographic String order once both are set, for example "a" before "b" gives a negative
      // result.
      lastComparison = this.uri.compareTo(other.uri);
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
      // Type 0 marks the end of the struct's fields.
      if (field.type == 0) { // STOP
        break;
      }
      switch (field.id)
      {
        case 1: // URI
          // Field 1 is read only as a string; any other type is skipped to keep the stream
          // aligned.
          if (field.type == 11) {
            this.uri = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Fields with unknown ids are skipped instead of causing an error.
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Requires a TBinaryProtocol, since the final stop byte 0 is written through a cast that throws
   * ClassCastException otherwise.
   */
  public void write(TProtocol oprot) throws TException {
    // A null uri writes no field, leaving just the stop byte.
    if (this.uri != null) {
      oprot.writeFieldBegin(URI_FIELD_DESC);
      oprot.writeString(this.uri);
    }
    // field stop marker
    ((TBinaryProtocol) oprot).writeByte((byte)0);
  }

  @Override
  public String toString() {
    // The value follows the prefix pieces, and a null uri prints as null.
    StringBuilder sb = TextHelpers.newBuilderTwo("fetchHtml_args(", "uri:");
    if (this.uri == null) {
      sb.append("null");
    } else {
      sb.append(this.uri);
    }
    sb.append(")");
    return sb.toString();
  }

}
