/*
 * Models a time zone record with six optional fields, two strings and four numbers, and moves it
 * to and from a Thrift stream. The strings count as present when non-null, and the four numbers
 * use a four-slot boolean array that every numeric setter and read raises. read fills fields by id
 * until STOP, and write emits only present fields in id order 1 to 6 before a STOP byte. equals
 * requires each field to be either present on both sides with equal values or absent on both.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class TimeZone
  implements Serializable
{
  private static final TStruct structDesc = new TStruct("TimeZone");
  private static final TField idField = new TField("id", TType.STRING, (short)1);
  private static final TField displayNameField = new TField("displayName", TType.STRING, (short)2);
  private static final TField rawUTCOffsetMillisField = new TField("rawUTCOffsetMillis", TType.I32, (short)3);
  private static final TField dstSavingsAdjustmentMillisField = new TField("dstSavingsAdjustmentMillis", TType.I32, (short)4);
  private static final TField nextEnterDaylightSavingsField = new TField("nextEnterDaylightSavings", TType.I64, (short)5);
  private static final TField nextLeaveDaylightSavingsField = new TField("nextLeaveDaylightSavings", TType.I64, (short)6);
  private String displayName;
  private int dstSavingsAdjustmentMillis;
  private String id;
  private long nextEnterDaylightSavings;
  private long nextLeaveDaylightSavings;
  private int rawUTCOffsetMillis;
  /**
   * Slot 0 is rawUTCOffsetMillis, 1 dstSavingsAdjustmentMillis, 2 nextEnterDaylightSavings and 3
   * nextLeaveDaylightSavings. This order differs from the field ids, so a new numeric field needs
   * its own slot along with matching isSet and setIsSet methods.
   */
  private boolean[] __isset_vector = new boolean[4];
  
  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof TimeZone))
    {
      if (this == other) {
        return true;
      }
      other = (TimeZone)other;
      // Presence is checked before values: a field held by only one side makes the objects
      // unequal, and a field held by neither is skipped. For example, rawUTCOffsetMillis set to 0
      // here but unset on the other returns false, although both getters return 0.
      boolean thisSet = isSetId();
      boolean otherSet = ((TimeZone)other).isSetId();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        // This is reached only when both ids are non-null, so id is non-null here.
        if (!id.equals(((TimeZone)other).id)) {
          return false;
        }
      }
      thisSet = isSetDisplayName();
      otherSet = ((TimeZone)other).isSetDisplayName();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (!displayName.equals(((TimeZone)other).displayName)) {
          return false;
        }
      }
      thisSet = isSetRawUTCOffsetMillis();
      otherSet = ((TimeZone)other).isSetRawUTCOffsetMillis();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        // Numbers are compared by value with !=, so two zones built separately with the same
        // offset are equal.
        if (rawUTCOffsetMillis != ((TimeZone)other).rawUTCOffsetMillis) {
          return false;
        }
      }
      thisSet = isSetDstSavingsAdjustmentMillis();
      otherSet = ((TimeZone)other).isSetDstSavingsAdjustmentMillis();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (dstSavingsAdjustmentMillis != ((TimeZone)other).dstSavingsAdjustmentMillis) {
          return false;
        }
      }
      thisSet = isSetNextEnterDaylightSavings();
      otherSet = ((TimeZone)other).isSetNextEnterDaylightSavings();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (nextEnterDaylightSavings != ((TimeZone)other).nextEnterDaylightSavings) {
          return false;
        }
      }
      thisSet = isSetNextLeaveDaylightSavings();
      otherSet = ((TimeZone)other).isSetNextLeaveDaylightSavings();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (nextLeaveDaylightSavings != ((TimeZone)other).nextLeaveDaylightSavings) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  public String getDisplayName()
  {
    return displayName;
  }
  
  /**
   * Returns 0 when the field was never set; check isSetDstSavingsAdjustmentMillis to tell that
   * apart from a real 0.
   */
  public int getDstSavingsAdjustmentMillis()
  {
    return dstSavingsAdjustmentMillis;
  }
  
  public String getId()
  {
    return id;
  }
  
  /**
   * As with the other numeric getters, the value is meaningful only when the matching isSet method
   * returns true.
   */
  public long getNextEnterDaylightSavings()
  {
    return nextEnterDaylightSavings;
  }
  
  public long getNextLeaveDaylightSavings()
  {
    return nextLeaveDaylightSavings;
  }
  
  public int getRawUTCOffsetMillis()
  {
    return rawUTCOffsetMillis;
  }
  
  public boolean isSetDisplayName()
  {
    return displayName != null;
  }
  
  public boolean isSetDstSavingsAdjustmentMillis()
  {
    return __isset_vector[1];
  }
  
  public boolean isSetId()
  {
    return id != null;
  }
  
  public boolean isSetNextEnterDaylightSavings()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetNextLeaveDaylightSavings()
  {
    return __isset_vector[3];
  }
  
  public boolean isSetRawUTCOffsetMillis()
  {
    return __isset_vector[0];
  }
  
  public void read(TProtocol protocol)
    throws TException
  {
    // Existing fields are not reset, so anything absent from the stream keeps its earlier value
    // and presence flag.
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      if (type == TType.STOP) {
        return;
      }
      // Ids may come in any order and are matched one by one; a repeated id overwrites the earlier
      // value.
      switch (field.id)
      {
      // Unrecognised ids are skipped whole, so the reader steps over fields this class does not
      // declare.
      default: 
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        break;
      case 5: 
        // A known id with the wrong type, for example id 5 sent as I32, is skipped and leaves
        // nextEnterDaylightSavings and its flag unchanged.
        if (type == TType.I64)
        {
          nextEnterDaylightSavings = protocol.readI64();
          // Raising the flag is what lets write and equals see the value; reading the number alone
          // would leave it counted as absent.
          setNextEnterDaylightSavingsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 6: 
        if (type == TType.I64)
        {
          nextLeaveDaylightSavings = protocol.readI64();
          setNextLeaveDaylightSavingsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 4: 
        if (type == TType.I32)
        {
          dstSavingsAdjustmentMillis = protocol.readI32();
          setDstSavingsAdjustmentMillisIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (type == TType.I32)
        {
          rawUTCOffsetMillis = protocol.readI32();
          setRawUTCOffsetMillisIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (type == TType.STRING) {
          // The string fields need no flag, since a non-null value is itself the presence marker.
          displayName = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (type == TType.STRING) {
          id = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
  
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }
  
  /**
   * Only false does anything, clearing the name to null; true cannot turn a null name into a
   * present one.
   */
  public void setDisplayNameIsSet(boolean isSet)
  {
    if (!isSet) {
      displayName = null;
    }
  }
  
  public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis)
  {
    this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
    // The value and its flag are set together, so after setDstSavingsAdjustmentMillis(0) the field
    // counts as present and is written.
    setDstSavingsAdjustmentMillisIsSet(true);
  }
  
  public void setDstSavingsAdjustmentMillisIsSet(boolean isSet)
  {
    __isset_vector[1] = isSet;
  }
  
  /**
   * Passing null here unsets the id, the same as setIdIsSet(false).
   */
  public void setId(String id)
  {
    this.id = id;
  }
  
  public void setIdIsSet(boolean isSet)
  {
    if (!isSet) {
      id = null;
    }
  }
  
  public void setNextEnterDaylightSavings(long nextEnterDaylightSavings)
  {
    this.nextEnterDaylightSavings = nextEnterDaylightSavings;
    setNextEnterDaylightSavingsIsSet(true);
  }
  
  public void setNextEnterDaylightSavingsIsSet(boolean isSet)
  {
    __isset_vector[2] = isSet;
  }
  
  public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings)
  {
    this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
    setNextLeaveDaylightSavingsIsSet(true);
  }
  
  public void setNextLeaveDaylightSavingsIsSet(boolean isSet)
  {
    __isset_vector[3] = isSet;
  }
  
  public void setRawUTCOffsetMillis(int rawUTCOffsetMillis)
  {
    this.rawUTCOffsetMillis = rawUTCOffsetMillis;
    setRawUTCOffsetMillisIsSet(true);
  }
  
  public void setRawUTCOffsetMillisIsSet(boolean isSet)
  {
    __isset_vector[0] = isSet;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // The cast requires a TBinaryProtocol; other protocols throw ClassCastException here.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    // Absent fields are left out. A zone with only id and rawUTCOffsetMillis set writes two
    // headers with their values, then the STOP byte.
    if (isSetId())
    {
      protocol.writeFieldBegin(idField);
      protocol.writeString(id);
    }
    if (isSetDisplayName())
    {
      protocol.writeFieldBegin(displayNameField);
      protocol.writeString(displayName);
    }
    if (isSetRawUTCOffsetMillis())
    {
      protocol.writeFieldBegin(rawUTCOffsetMillisField);
      protocol.writeI32(rawUTCOffsetMillis);
    }
    if (isSetDstSavingsAdjustmentMillis())
    {
      protocol.writeFieldBegin(dstSavingsAdjustmentMillisField);
      protocol.writeI32(dstSavingsAdjustmentMillis);
    }
    if (isSetNextEnterDaylightSavings())
    {
      protocol.writeFieldBegin(nextEnterDaylightSavingsField);
      protocol.writeI64(nextEnterDaylightSavings);
    }
    if (isSetNextLeaveDaylightSavings())
    {
      protocol.writeFieldBegin(nextLeaveDaylightSavingsField);
      protocol.writeI64(nextLeaveDaylightSavings);
    }
    // field stop
    writer.writeByte(TType.STOP);
  }
  
  @Override
  public int hashCode()
  {
    // Returning the same value for every instance keeps hashCode consistent with equals.
    return 0;
  }
}
