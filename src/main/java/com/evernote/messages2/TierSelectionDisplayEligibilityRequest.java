/*
 * Holds the usage counts sent when asking whether tier selection may be shown, with Thrift binary
 * read and write: sessions and active days over the last 7 and 30 days, plus an optional nested
 * TeamStarterPackRequest. The four counters track presence in __isset_vector, which their setters
 * and read turn on, and the nested request counts as present when non-null. write emits only
 * present fields in id order 1 to 5, read fills fields by id, and equals compares presence first
 * and values second.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class TierSelectionDisplayEligibilityRequest
  implements Serializable
{
  private static final TStruct tierSelectionRequestDesc = new TStruct("TierSelectionDisplayEligibilityRequest");
  private static final TField numSessionsLast7DaysFieldDesc = new TField("numSessionsLast7Days", (byte)8, (short)1);
  private static final TField numSessionsLast30DaysFieldDesc = new TField("numSessionsLast30Days", (byte)8, (short)2);
  private static final TField numDaysActiveLast7DaysFieldDesc = new TField("numDaysActiveLast7Days", (byte)8, (short)3);
  private static final TField numDaysActiveLast30DaysFieldDesc = new TField("numDaysActiveLast30Days", (byte)8, (short)4);
  private static final TField teamStarterPackRequestFieldDesc = new TField("teamStarterPackRequest", (byte)12, (short)5);
  private int numSessionsLast7Days;
  private int numSessionsLast30Days;
  private int numDaysActiveLast7Days;
  private int numDaysActiveLast30Days;
  private TeamStarterPackRequest teamStarterPackRequest;
  /**
   * Index 0 is numSessionsLast7Days, 1 numSessionsLast30Days, 2 numDaysActiveLast7Days and 3
   * numDaysActiveLast30Days; the nested request has no slot.
   */
  private boolean[] __isset_vector = new boolean[4];
  
  /**
   * Each field is checked in turn: absent on both sides passes, present on only one side returns
   * false, and present on both compares values. A counter that holds 0 and is flagged set differs
   * from one that holds 0 and is unflagged.
   */
  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof TierSelectionDisplayEligibilityRequest)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    other = (TierSelectionDisplayEligibilityRequest)other;
    boolean thisSet = isSetNumSessionsLast7Days();
    boolean otherSet = ((TierSelectionDisplayEligibilityRequest)other).isSetNumSessionsLast7Days();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (numSessionsLast7Days != ((TierSelectionDisplayEligibilityRequest)other).numSessionsLast7Days) {
        return false;
      }
    }
    thisSet = isSetNumSessionsLast30Days();
    boolean otherFieldSet = ((TierSelectionDisplayEligibilityRequest)other).isSetNumSessionsLast30Days();
    if ((thisSet) || (otherFieldSet))
    {
      if ((!thisSet) || (!otherFieldSet)) {
        return false;
      }
      if (numSessionsLast30Days != ((TierSelectionDisplayEligibilityRequest)other).numSessionsLast30Days) {
        return false;
      }
    }
    thisSet = isSetNumDaysActiveLast7Days();
    otherFieldSet = ((TierSelectionDisplayEligibilityRequest)other).isSetNumDaysActiveLast7Days();
    if ((thisSet) || (otherFieldSet))
    {
      if ((!thisSet) || (!otherFieldSet)) {
        return false;
      }
      if (numDaysActiveLast7Days != ((TierSelectionDisplayEligibilityRequest)other).numDaysActiveLast7Days) {
        return false;
      }
    }
    thisSet = isSetNumDaysActiveLast30Days();
    otherFieldSet = ((TierSelectionDisplayEligibilityRequest)other).isSetNumDaysActiveLast30Days();
    if ((thisSet) || (otherFieldSet))
    {
      if ((!thisSet) || (!otherFieldSet)) {
        return false;
      }
      if (numDaysActiveLast30Days != ((TierSelectionDisplayEligibilityRequest)other).numDaysActiveLast30Days) {
        return false;
      }
    }
    thisSet = isSetTeamStarterPackRequest();
    otherSet = ((TierSelectionDisplayEligibilityRequest)other).isSetTeamStarterPackRequest();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      // Both sides are non-null here, so the comparison is delegated to
      // TeamStarterPackRequest.equals.
      if (!teamStarterPackRequest.equals(((TierSelectionDisplayEligibilityRequest)other).teamStarterPackRequest)) {
        return false;
      }
    }
    return true;
  }
  
  public int getNumDaysActiveLast30Days()
  {
    return numDaysActiveLast30Days;
  }
  
  public int getNumDaysActiveLast7Days()
  {
    return numDaysActiveLast7Days;
  }
  
  public int getNumSessionsLast30Days()
  {
    return numSessionsLast30Days;
  }
  
  public int getNumSessionsLast7Days()
  {
    return numSessionsLast7Days;
  }
  
  public TeamStarterPackRequest getTeamStarterPackRequest()
  {
    return teamStarterPackRequest;
  }
  
  @Override
  public int hashCode()
  {
    // Every instance returns 0, which keeps hashCode consistent with equals whatever the fields
    // hold.
    return 0;
  }
  
  public boolean isSetNumDaysActiveLast30Days()
  {
    return __isset_vector[3];
  }
  
  public boolean isSetNumDaysActiveLast7Days()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetNumSessionsLast30Days()
  {
    return __isset_vector[1];
  }
  
  public boolean isSetNumSessionsLast7Days()
  {
    return __isset_vector[0];
  }
  
  /**
   * Non-null is the only presence test for the nested request.
   */
  public boolean isSetTeamStarterPackRequest()
  {
    return teamStarterPackRequest != null;
  }
  
  /**
   * Reads field headers until the stop marker and dispatches on id. Each value is taken only when
   * its type matches, 8 for the i32 counters and 12 for the nested struct, and is skipped
   * otherwise. Fields absent from the stream keep their previous values and flags.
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
      case 5: 
        if (field.type == 12)
        {
          // A fresh TeamStarterPackRequest is built for each field 5 and reads from the same
          // protocol. This loop depends on it consuming its whole struct, including its stop
          // marker, before the next outer header is read.
          teamStarterPackRequest = new TeamStarterPackRequest();
          teamStarterPackRequest.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 4: 
        if (field.type == 8)
        {
          numDaysActiveLast30Days = protocol.readI32();
          // Setting the flag after the read makes the counter present for write and equals.
          setNumDaysActiveLast30DaysIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (field.type == 8)
        {
          numDaysActiveLast7Days = protocol.readI32();
          setNumDaysActiveLast7DaysIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (field.type == 8)
        {
          numSessionsLast30Days = protocol.readI32();
          setNumSessionsLast30DaysIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (field.type == 8)
        {
          numSessionsLast7Days = protocol.readI32();
          setNumSessionsLast7DaysIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
  
  public void setNumDaysActiveLast30Days(int value)
  {
    numDaysActiveLast30Days = value;
    setNumDaysActiveLast30DaysIsSet(true);
  }
  
  /**
   * Turning the flag off keeps the stored number but hides it from write and equals.
   */
  public void setNumDaysActiveLast30DaysIsSet(boolean value)
  {
    __isset_vector[3] = value;
  }
  
  public void setNumDaysActiveLast7Days(int value)
  {
    numDaysActiveLast7Days = value;
    setNumDaysActiveLast7DaysIsSet(true);
  }
  
  public void setNumDaysActiveLast7DaysIsSet(boolean value)
  {
    __isset_vector[2] = value;
  }
  
  public void setNumSessionsLast30Days(int value)
  {
    numSessionsLast30Days = value;
    setNumSessionsLast30DaysIsSet(true);
  }
  
  public void setNumSessionsLast30DaysIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }
  
  public void setNumSessionsLast7Days(int value)
  {
    numSessionsLast7Days = value;
    setNumSessionsLast7DaysIsSet(true);
  }
  
  public void setNumSessionsLast7DaysIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  /**
   * A null argument leaves the nested request unset.
   */
  public void setTeamStarterPackRequest(TeamStarterPackRequest request)
  {
    teamStarterPackRequest = request;
  }
  
  /**
   * Only false does anything, which is to drop the nested request; true cannot create one.
   */
  public void setTeamStarterPackRequestIsSet(boolean value)
  {
    if (!value) {
      teamStarterPackRequest = null;
    }
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // A non-null TBinaryProtocol is required: the cast throws for other protocols and null throws
    // NullPointerException.
    if ((TBinaryProtocol)protocol == null) {
      throw null;
    }
    // Example: with only numSessionsLast7Days set to 3, the output is field 1 as i32 3 followed by
    // the stop byte, even if the other counters hold nonzero values.
    if (isSetNumSessionsLast7Days())
    {
      protocol.writeFieldBegin(numSessionsLast7DaysFieldDesc);
      protocol.writeI32(numSessionsLast7Days);
    }
    if (isSetNumSessionsLast30Days())
    {
      protocol.writeFieldBegin(numSessionsLast30DaysFieldDesc);
      protocol.writeI32(numSessionsLast30Days);
    }
    if (isSetNumDaysActiveLast7Days())
    {
      protocol.writeFieldBegin(numDaysActiveLast7DaysFieldDesc);
      protocol.writeI32(numDaysActiveLast7Days);
    }
    if (isSetNumDaysActiveLast30Days())
    {
      protocol.writeFieldBegin(numDaysActiveLast30DaysFieldDesc);
      protocol.writeI32(numDaysActiveLast30Days);
    }
    if (isSetTeamStarterPackRequest())
    {
      protocol.writeFieldBegin(teamStarterPackRequestFieldDesc);
      // The nested request writes its body into the same stream right after this field header.
      teamStarterPackRequest.write(protocol);
    }
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
