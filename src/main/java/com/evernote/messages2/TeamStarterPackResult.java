/*
 * Holds a team starter pack offer result, with Thrift binary read and write: whether it can be
 * bought, its sku, a seat count and a month count. The three primitive fields track presence in
 * __isset_vector, which their setters and read turn on, while sku counts as present whenever it is
 * non-null. Presence drives both write, which emits only present fields, and equals, which treats
 * a present field and an absent one as different.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class TeamStarterPackResult
  implements Serializable
{
  private static final TStruct teamStarterPackDesc = new TStruct("TeamStarterPackResult");
  private static final TField canPurchaseFieldDesc = new TField("canPurchaseTeamStarterPack", (byte)2, (short)1);
  private static final TField skuFieldDesc = new TField("sku", (byte)11, (short)2);
  private static final TField seatsFieldDesc = new TField("seats", (byte)8, (short)3);
  private static final TField monthsFieldDesc = new TField("months", (byte)8, (short)4);
  private boolean canPurchaseTeamStarterPack;
  private String sku;
  private int seats;
  private int months;
  /**
   * Index 0 flags canPurchaseTeamStarterPack, 1 flags seats and 2 flags months.
   */
  private boolean[] __isset_vector = new boolean[3];
  
  /**
   * Each field is checked in turn: absent on both sides matches, present on only one side fails,
   * and present on both compares the values. Two results with only seats set, each to 5, are
   * equal, but setting months to 0 on one makes them unequal even though the other also holds 0.
   */
  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof TeamStarterPackResult)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    other = (TeamStarterPackResult)other;
    boolean thisSet = isSetCanPurchaseTeamStarterPack();
    boolean otherSet = ((TeamStarterPackResult)other).isSetCanPurchaseTeamStarterPack();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (canPurchaseTeamStarterPack != ((TeamStarterPackResult)other).canPurchaseTeamStarterPack) {
        return false;
      }
    }
    thisSet = isSetSku();
    otherSet = ((TeamStarterPackResult)other).isSetSku();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      // Both isSetSku calls returned true, so sku is non-null here.
      if (!sku.equals(((TeamStarterPackResult)other).sku)) {
        return false;
      }
    }
    thisSet = isSetSeats();
    otherSet = ((TeamStarterPackResult)other).isSetSeats();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (seats != ((TeamStarterPackResult)other).seats) {
        return false;
      }
    }
    thisSet = isSetMonths();
    otherSet = ((TeamStarterPackResult)other).isSetMonths();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (months != ((TeamStarterPackResult)other).months) {
        return false;
      }
    }
    return true;
  }
  
  public int getMonths()
  {
    return months;
  }
  
  public int getSeats()
  {
    return seats;
  }
  
  public String getSku()
  {
    return sku;
  }
  
  @Override
  public int hashCode()
  {
    // The constant 0 is the same for every instance, so equal objects always share a hash code.
    return 0;
  }
  
  public boolean isCanPurchaseTeamStarterPack()
  {
    return canPurchaseTeamStarterPack;
  }
  
  public boolean isSetCanPurchaseTeamStarterPack()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetMonths()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetSeats()
  {
    return __isset_vector[1];
  }
  
  public boolean isSetSku()
  {
    return sku != null;
  }
  
  /**
   * Fields missing from the stream keep whatever value and flag they already had, since nothing is
   * reset before reading.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      // a field type of 0 ends the struct
      if (field.type == 0) {
        break;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      case 4: 
        if (field.type == 8)
        {
          months = protocol.readI32();
          setMonthsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (field.type == 8)
        {
          seats = protocol.readI32();
          setSeatsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (field.type == 11) {
          // No flag is set for sku, because being non-null is what marks it present.
          sku = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (field.type == 2)
        {
          canPurchaseTeamStarterPack = protocol.readBool();
          setCanPurchaseTeamStarterPackIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
  
  public void setCanPurchaseTeamStarterPack(boolean value)
  {
    canPurchaseTeamStarterPack = value;
    setCanPurchaseTeamStarterPackIsSet(true);
  }
  
  /**
   * Clearing the flag keeps the stored value, but write and equals then treat the field as absent.
   */
  public void setCanPurchaseTeamStarterPackIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  public void setMonths(int value)
  {
    months = value;
    setMonthsIsSet(true);
  }
  
  public void setMonthsIsSet(boolean value)
  {
    __isset_vector[2] = value;
  }
  
  public void setSeats(int value)
  {
    seats = value;
    setSeatsIsSet(true);
  }
  
  public void setSeatsIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }
  
  /**
   * Passing null here unsets sku.
   */
  public void setSku(String value)
  {
    sku = value;
  }
  
  /**
   * Only false has an effect, which is to null sku; true cannot mark a null sku as set.
   */
  public void setSkuIsSet(boolean value)
  {
    if (!value) {
      sku = null;
    }
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Requires a non-null TBinaryProtocol, as the cast fails for any other protocol.
    if ((TBinaryProtocol)protocol == null) {
      throw null;
    }
    if (isSetCanPurchaseTeamStarterPack())
    {
      protocol.writeFieldBegin(canPurchaseFieldDesc);
      int i;
      // The bool goes out as one raw byte, 1 for true and 0 for false, written directly through
      // TBinaryProtocol.
      if (canPurchaseTeamStarterPack) {
        i = 1;
      } else {
        i = 0;
      }
      ((TBinaryProtocol)protocol).writeByte((byte)i);
    }
    // Fields are written in id order 1 to 4, each only when present.
    if (isSetSku())
    {
      protocol.writeFieldBegin(skuFieldDesc);
      protocol.writeString(sku);
    }
    if (isSetSeats())
    {
      protocol.writeFieldBegin(seatsFieldDesc);
      protocol.writeI32(seats);
    }
    if (isSetMonths())
    {
      protocol.writeFieldBegin(monthsFieldDesc);
      protocol.writeI32(months);
    }
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
