/*
 * Holds the single Placement enum argument of the placementIsVisible call and moves it to and from
 * a Thrift protocol stream as a 32-bit integer. The nested Fields enum maps wire id 1 and the name
 * "placement" to it. metaDataMap registers it with FieldMetaData once, at class load, as an enum
 * of type Placement. Null means unset, and isSet, setFieldValue with null, equals, compareTo and
 * write all treat it that way. Writing sends Placement.getValue, and reading passes the integer
 * through Placement.findByValue, so the integer form is what travels on the wire.
 */
package com.evernote.messaging.args;

import com.evernote.inappmessage.Placement;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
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
public class PlacementIsVisibleArgs implements Serializable,
                                                Cloneable,
                                                Comparable<PlacementIsVisibleArgs> {

  // With one constant, each generic accessor below has a single case to switch on.
  public enum Fields implements TFieldIdEnum {
    PLACEMENT((short)1, "placement");

    /**
     * Filled once by the static block below, so unknown or null names return null.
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
          return PLACEMENT;
        default:
          return null;
      }
    }


    /**
     * Throws IllegalArgumentException with the id in the message instead of returning null.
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
    // The metadata describes the field as an enum of Placement, while the wire descriptor below
    // gives its transport type as 8, the type read expects.
    map.put(Fields.PLACEMENT, new FieldMetaData("placement", (byte) 3,
        new EnumMetaData((byte) 16, Placement.class)));
    metaDataMap = Collections.unmodifiableMap(map);
    FieldMetaData.addStructMetaDataMap(PlacementIsVisibleArgs.class, metaDataMap);
  }

  public PlacementIsVisibleArgs() {
  }

  public PlacementIsVisibleArgs(
    Placement placement)
  {
    this();
    this.placement = placement;
  }

  public void clear() {
    this.placement = null;
  }

  private static final TStruct STRUCT_DESC = new TStruct("placementIsVisible_args");
  // read checks for type 8 before calling readI32, so this type and that check must stay in step.
  private static final TField PLACEMENT_FIELD_DESC = new TField("placement", (byte) 8, (short)1);

  private Placement placement;

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public PlacementIsVisibleArgs(PlacementIsVisibleArgs other) {
    if (other.isSetPlacement()) {
      // Enum constants are singletons, so sharing the reference is a full copy.
      this.placement = other.placement;
    }
  }

  public PlacementIsVisibleArgs deepCopy() {
    return new PlacementIsVisibleArgs(this);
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

  /** Returns true if field placement is set (has been assigned a value) and false otherwise */
  public boolean isSetPlacement() {
    return this.placement != null;
  }

  // True has no effect, because set means non-null; false clears the placement.
  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  public void setFieldValue(TFieldIdEnum field, Object value) {
    setFieldValue((Fields)field, value);
  }

  // A null value unsets the placement, and a value that is not a Placement throws
  // ClassCastException.
  public void setFieldValue(Fields field, Object value) {
    switch (field) {
    case PLACEMENT:
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    }
  }

  public Object getFieldValue(TFieldIdEnum field) {
    return getFieldValue((Fields)field);
  }

  public Object getFieldValue(Fields field) {
    switch (field) {
    case PLACEMENT:
      return getPlacement();

    }
    throw new IllegalStateException();
  }

  public boolean isSet(TFieldIdEnum field) {
    return isSet((Fields)field);
  }

  /** Returns true if the given field is set (has been assigned a value) and false otherwise */
  public boolean isSet(Fields field) {
    // Null is rejected here, while the other generic accessors fail on null in their switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof PlacementIsVisibleArgs))
      return false;
    if (this == that)
      return true;
    PlacementIsVisibleArgs other = (PlacementIsVisibleArgs)that;

    // Unset on both sides counts as equal and set on one side only as unequal; two set values
    // compare by enum identity.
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
    return 0;
  }

  public int compareTo(PlacementIsVisibleArgs other) {
    if (!PlacementIsVisibleArgs.class.equals(other.getClass()))
      return PlacementIsVisibleArgs.class.getName().compareTo(PlacementIsVisibleArgs.class.getName());

    int lastComparison = 0;

    // An unset placement sorts before a set one. Two set values are ordered by Enum.compareTo,
    // which follows the declaration order of the Placement constants rather than getValue.
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {
      lastComparison = this.placement.compareTo(other.placement);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public Fields fieldForId(int fieldId) {
    return Fields.findByThriftId(fieldId);
  }

  // Reads until a field of type 0, the marker write emits after the last field. Field 1 of type 8
  // is read as an int and mapped through Placement.findByValue. Any other id or type is skipped
  // and leaves placement as it was, and a repeated field 1 overwrites the earlier value.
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
          if (field.type == 8) {
            this.placement = Placement.findByValue(iprot.readI32());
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
    // A null placement is left out entirely; otherwise its integer value, not its name, is
    // written.
    if (this.placement != null) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      oprot.writeI32(this.placement.getValue());
    }
    // marks the end of the struct's fields
    ((com.evernote.thrift.protocol.TBinaryProtocol)oprot).writeByte((byte) 0);
  }

  @Override
  public String toString() {
    // A set placement prints through the constant's toString, and an unset one prints as null.
    StringBuilder sb = new StringBuilder("placementIsVisible_args(");
    sb.append("placement:");
    if (this.placement == null) {
      sb.append("null");
    } else {
      sb.append(this.placement);
    }
    sb.append(")");
    return sb.toString();
  }

}
