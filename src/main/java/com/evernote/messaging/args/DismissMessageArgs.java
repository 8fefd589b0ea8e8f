/*
 * Holds the single argument of the dismissMessage call, a Placement, and moves it to and from the
 * Thrift wire format. read walks incoming fields until the stop marker, keeping field 1 only when
 * it arrives as an i32 and skipping everything else. write emits field 1 only when it is set, then
 * a stop byte. Presence is judged only by whether placement is null, so the setters, unset, clear,
 * the copy constructor, equals, compareTo and the generic field accessors all rest on that one
 * test. The nested Fields enum maps the Thrift id and name to the field, and metaDataMap describes
 * the field for Thrift metadata.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;
import com.evernote.inappmessage.Placement;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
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
* Arguments for the dismissMessage() RPC.
*
*/
public class DismissMessageArgs implements Serializable, Cloneable, Comparable<DismissMessageArgs> {
  private static final TStruct STRUCT_DESC = new TStruct("dismissMessage_args");

  /**
   * Field id 1 with wire type 8, Thrift's i32, because the enum travels as its integer value.
   */
  private static final TField PLACEMENT_FIELD_DESC = new TField("placement", (byte) 8, (short)1);

  /**
   * Null doubles as the unset marker; there is no separate isset flag.
   */
  Placement placement;

  /**
   * Generic lookup reached through TFieldIdEnum; any id other than 1 yields null.
   */
  public TFieldIdEnum fieldForId(int fieldId) {
    return findField(fieldId);
  }

  public DismissMessageArgs.Fields findField(int fieldId) {
    return DismissMessageArgs.Fields.findByThriftId(fieldId);
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum Fields implements TFieldIdEnum {
    PLACEMENT((short)1, "placement");

    /**
     * Filled once by the static block below from each constant's field name, and only read after
     * that.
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
      // Only id 1 is known; any other id, including 0 or a negative number, returns null rather
      // than failing.
      switch(fieldId) {
        case 1: // PLACEMENT
          return PLACEMENT;
        default:
          return null;
      }
    }

    /**
     * Find the field associated with the given field ID, throwing an exception if it is not found.
     */
    public static Fields findByThriftIdOrThrow(int fieldId) {
      Fields field = findByThriftId(fieldId);
      // For example, id 2 finds nothing, so an IllegalArgumentException whose message includes the
      // id is thrown.
      if (field == null) throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", fieldId, " doesn't exist!"));
      return field;
    }

    /**
     * Find the field associated with the given field name.
     */
    public static Fields findByName(String name) {
      // Exact, case-sensitive lookup: "placement" gives PLACEMENT, while "Placement" or null gives
      // null.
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
    // Built in an EnumMap and only then published as an unmodifiable view, so callers cannot
    // change it; requirement 3 is Thrift's default requirement and type 16 marks an enum value.
    Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
    tmpMap.put(Fields.PLACEMENT, new FieldMetaData("placement", (byte) 3,
        new EnumMetaData((byte) 16, Placement.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this description with FieldMetaData under this class.
    FieldMetaData.addStructMetaDataMap(DismissMessageArgs.class, metaDataMap);
  }

  public DismissMessageArgs() {
  }

  public DismissMessageArgs(
    Placement placement)
  {
    this();
    this.placement = placement;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DismissMessageArgs(DismissMessageArgs other) {
    // An unset source leaves the copy unset; a set value is shared by reference, not cloned.
    if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
  }

  public DismissMessageArgs deepCopy() {
    return new DismissMessageArgs(this);
  }

  public void clear() {
    this.placement = null;
  }

  /**
   * Placement for a dismissible message
   * 
   * @see Placement
   */
  public Placement getPlacement() {
    return this.placement;
  }

  /**
   * Placement for a dismissible message
   * 
   * @see Placement
   */
  public void setPlacement(Placement placement) {
    this.placement = placement;
  }

  public void unsetPlacement() {
    this.placement = null;
  }

  /** Returns true if field placement is set (has been assigned a value) and false otherwise */
  public boolean isSetPlacement() {
    return this.placement != null;
  }

  /**
   * Passing true does nothing, because presence comes only from a non-null value; only false
   * clears the field.
   */
  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case PLACEMENT:
      // Null routes to unsetPlacement; a non-null value that is not a Placement fails the cast
      // with ClassCastException.
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    }
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
    // The cast means a field constant from another struct's enum throws ClassCastException.
    setFieldValue((Fields)field, value);
  }

  public Object getFieldValue(Fields field) {
    // A null field makes this switch throw NullPointerException before any case is tried.
    switch (field) {
    case PLACEMENT:
      return getPlacement();

    }
    throw new IllegalStateException();
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return getFieldValue((Fields)field);
  }

  /** Returns true if the given field is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Null is rejected explicitly here, unlike getFieldValue and setFieldValue, where switching on
    // null throws NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    }
    throw new IllegalStateException();
  }

  public boolean isSet(TFieldIdEnum field) {
    return isSet((Fields)field);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof DismissMessageArgs))
      return false;
    if (this == that)
      return true;
    DismissMessageArgs other = (DismissMessageArgs) that;

    // Equal when both leave placement unset or both hold equal values; one set and one unset
    // compares unequal.
    boolean this_present_placement = true && this.isSetPlacement();
    boolean that_present_placement = true && other.isSetPlacement();
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (!this.placement.equals(other.placement))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals for any pair.
    return 0;
  }

  @Override
  public int compareTo(DismissMessageArgs other) {
    if (!DismissMessageArgs.class.equals(other.getClass())) {
      return DismissMessageArgs.class.getName().compareTo(DismissMessageArgs.class.getName());
    }

    int lastComparison = 0;

    // Unset sorts before set because Boolean false orders before true; an unset instance compared
    // with a set one returns a negative number.
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {
      // Reached only when both sides are set, since a difference in presence already returned
      // above.
      lastComparison = this.placement.compareTo(other.placement);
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
      // Wire type 0 is the stop marker that ends the struct.
      if (field.type == 0) { // STOP
        break;
      }
      switch (field.id)
      {
        case 1: // PLACEMENT
          // Field 1 is kept only with the i32 wire type; any other type is skipped so the stream
          // stays aligned on the next field.
          if (field.type == 8) {
            this.placement = Placement.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown field ids are skipped rather than rejected.
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * oprot must be a TBinaryProtocol, because the closing stop byte 0 is written through a cast
   * that throws ClassCastException for any other protocol.
   */
  public void write(TProtocol oprot) throws TException {
    // When placement is unset, no field header is written, so the output holds only the stop byte.
    if (this.placement != null) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      oprot.writeI32(this.placement.getValue());
    }
    // field stop marker
    ((TBinaryProtocol) oprot).writeByte((byte)0);
  }

  @Override
  public String toString() {
    // A null placement prints as the text null rather than being left out.
    StringBuilder sb = TextHelpers.newBuilderTwo("dismissMessage_args(", "placement:");
    if (this.placement == null) {
      sb.append("null");
    } else {
      sb.append(this.placement);
    }
    sb.append(")");
    return sb.toString();
  }

}
