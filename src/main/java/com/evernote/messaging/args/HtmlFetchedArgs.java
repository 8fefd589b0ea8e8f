/*
 * Holds the two string arguments of the htmlFetched call, uri and html, and moves them to and from
 * a Thrift protocol stream. The nested Fields enum maps wire ids 1 and 2 and the names to the two
 * fields. metaDataMap registers their descriptions with FieldMetaData once, at class load. A null
 * string means the field is unset: the isSet checks, setFieldValue, equals, compareTo and write
 * all treat null as absent. read fills fields in whatever order they arrive until a type-0 field,
 * and write emits only non-null fields followed by a zero byte.
 */
package com.evernote.messaging.args;

import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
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
public class HtmlFetchedArgs implements Serializable,
                                        Cloneable,
                                        Comparable<HtmlFetchedArgs> {


  // Each generic accessor switches on these constants, so a new field needs a case in
  // findByThriftId, setFieldValue, getFieldValue and isSet.
  public enum Fields implements TFieldIdEnum {
    URI((short)1, "uri"),
    HTML((short)2, "html");

    /**
     * Filled once by the static block below from every constant's getFieldName, so findByName
     * returns null for an unknown or null name.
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
     * Ids are matched by an explicit switch rather than by ordinal, so 1 gives URI, 2 gives HTML,
     * and any other id, including 0 or a negative one, gives null.
     */
    public static Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return URI;
        case 2:
          return HTML;
        default:
          return null;
      }
    }


    /**
     * For callers that treat an unknown id as an error; for example, id 3 throws with a message
     * naming field 3.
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
    // The value type byte 11 matches the wire type in URI_FIELD_DESC and HTML_FIELD_DESC below,
    // and it is the type read accepts for both ids.
    map.put(Fields.URI, new FieldMetaData("uri", (byte) 3,
        new FieldValueMetaData((byte) 11)));
    map.put(Fields.HTML, new FieldMetaData("html", (byte) 3,
        new FieldValueMetaData((byte) 11)));
    metaDataMap = Collections.unmodifiableMap(map);
    FieldMetaData.addStructMetaDataMap(HtmlFetchedArgs.class, metaDataMap);
  }

  public HtmlFetchedArgs() {
  }

  public HtmlFetchedArgs(
    String uri,
    String html)
  {
    this();
    this.uri = uri;
    this.html = html;
  }

  // Returns the object to the state left by the no-arg constructor, with both fields unset.
  public void clear() {
    this.uri = null;
    this.html = null;
  }

  // Used by write. The ids in these descriptors must agree with the case labels in read and with
  // Fields, or a written field would be skipped when read back.
  private static final TStruct STRUCT_DESC = new TStruct("htmlFetched_args");
  private static final TField URI_FIELD_DESC = new TField("uri", (byte) 11, (short)1);
  private static final TField HTML_FIELD_DESC = new TField("html", (byte) 11, (short)2);

  private String uri;
  private String html;

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public HtmlFetchedArgs(HtmlFetchedArgs other) {
    // Strings are immutable, so sharing the reference is as good as copying; a null field in other
    // stays null here.
    if (other.isSetUri()) {
      this.uri = other.uri;
    }
    if (other.isSetHtml()) {
      this.html = other.html;
    }
  }

  public HtmlFetchedArgs deepCopy() {
    return new HtmlFetchedArgs(this);
  }


  public String getUri() {
    return this.uri;
  }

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

  // Passing true does nothing, because a field counts as set only while it holds a non-null
  // string; false clears it.
  public void setUriIsSet(boolean value) {
    if (!value) {
      this.uri = null;
    }
  }

  public String getHtml() {
    return this.html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public void unsetHtml() {
    this.html = null;
  }

  /** Returns true if field html is set (has been assigned a value) and false otherwise */
  public boolean isSetHtml() {
    return this.html != null;
  }

  public void setHtmlIsSet(boolean value) {
    if (!value) {
      this.html = null;
    }
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
    setFieldValue((Fields)field, value);
  }

  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case URI:
      // A null value unsets the field, and a value that is not a String throws ClassCastException.
      if (value == null) {
        unsetUri();
      } else {
        setUri((String)value);
      }
      break;

    case HTML:
      if (value == null) {
        unsetHtml();
      } else {
        setHtml((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return getFieldValue((Fields)field);
  }

  public Object getFieldValue(Fields field) {
    switch (field) {
    case URI:
      return getUri();

    case HTML:
      return getHtml();

    }
    throw new IllegalStateException();
  }

  public boolean isSet(TFieldIdEnum field) {
    return isSet((Fields)field);
  }

  /** Returns true if the given field is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Null is rejected explicitly here, whereas getFieldValue and setFieldValue fail on null in
    // the switch itself.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case URI:
      return isSetUri();
    case HTML:
      return isSetHtml();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof HtmlFetchedArgs))
      return false;
    if (this == that)
      return true;
    HtmlFetchedArgs other = (HtmlFetchedArgs)that;

    // Two unset fields count as equal, one set and one unset differ, and only two set strings are
    // compared. For example, uri null on both sides and html "a" on both sides gives true.
    boolean this_present_uri = true && this.isSetUri();
    boolean that_present_uri = true && other.isSetUri();
    if (this_present_uri || that_present_uri) {
      if (!(this_present_uri && that_present_uri))
        return false;
      if (!this.uri.equals(other.uri))
        return false;
    }

    boolean this_present_html = true && this.isSetHtml();
    boolean that_present_html = true && other.isSetHtml();
    if (this_present_html || that_present_html) {
      if (!(this_present_html && that_present_html))
        return false;
      if (!this.html.equals(other.html))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(HtmlFetchedArgs other) {
    if (!HtmlFetchedArgs.class.equals(other.getClass()))
      return HtmlFetchedArgs.class.getName().compareTo(HtmlFetchedArgs.class.getName());

    int lastComparison = 0;

    // Fields are compared in id order, uri first, and an unset field sorts before a set one
    // because false compares below true. For example, this.uri null and other.uri "x" returns a
    // negative value without looking at html.
    lastComparison = Boolean.valueOf(isSetUri()).compareTo(other.isSetUri());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUri()) {
      lastComparison = this.uri.compareTo(other.uri);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetHtml()).compareTo(other.isSetHtml());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetHtml()) {
      lastComparison = this.html.compareTo(other.html);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public Fields fieldForId(int fieldId) {
    return Fields.findByThriftId(fieldId);
  }

  // Reads until a field of type 0, the marker write puts after the last field. A repeated id
  // overwrites the earlier value. An unknown id, or a known id with a type other than 11, is
  // skipped and leaves the field as it was.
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
          if (field.type == 11) {
            this.uri = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (field.type == 11) {
            this.html = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }

    }
  }

  public void write(TProtocol oprot) throws TException {
    // Null fields are left out entirely, so a reader sees them as unset.
    if (this.uri != null) {
      oprot.writeFieldBegin(URI_FIELD_DESC);
      oprot.writeString(this.uri);
    }
    if (this.html != null) {
      oprot.writeFieldBegin(HTML_FIELD_DESC);
      oprot.writeString(this.html);
    }
    // marks the end of the struct's fields
    ((com.evernote.thrift.protocol.TBinaryProtocol)oprot).writeByte((byte) 0);
  }

  @Override
  public String toString() {
    // Unset fields print as null; for example, uri "x" with no html gives htmlFetched_args(uri:x,
    // html:null).
    StringBuilder sb = new StringBuilder("htmlFetched_args(");
    sb.append("uri:");
    if (this.uri == null) {
      sb.append("null");
    } else {
      sb.append(this.uri);
    }
    sb.append(", ");
    sb.append("html:");
    if (this.html == null) {
      sb.append("null");
    } else {
      sb.append(this.html);
    }
    sb.append(")");
    return sb.toString();
  }

}
