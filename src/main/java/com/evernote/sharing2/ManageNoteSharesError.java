/*
 * Models an error entry with four optional fields, an identity id, a user id and two nested error
 * structs, and converts it to and from a Thrift stream. The two primitive fields record their
 * presence in a boolean array, while the struct fields count as present when non-null. Setters,
 * read, write and equals all rely on these presence checks. read fills fields by id until STOP,
 * write emits only present fields in id order, and equals treats a field present on only one side
 * as a mismatch.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class ManageNoteSharesError
  implements Serializable
{
  private static final TStruct structDesc = new TStruct("ManageNoteSharesError");
  private static final TField identityIDField = new TField("identityID", TType.I64, (short)1);
  private static final TField userIDField = new TField("userID", TType.I32, (short)2);
  private static final TField userExceptionField = new TField("userException", TType.STRUCT, (short)3);
  private static final TField notFoundExceptionField = new TField("notFoundException", TType.STRUCT, (short)4);
  private long identityID;
  private EdamNotFoundException notFoundException;
  private AppFeedbackInfo userException;
  private int userID;
  /**
   * Index 0 flags identityID and index 1 flags userID; the primitives cannot signal absence
   * themselves, since an unset value still reads as 0.
   */
  private boolean[] __isset_vector = new boolean[2];
  
  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof ManageNoteSharesError))
    {
      if (this == other) {
        return true;
      }
      other = (ManageNoteSharesError)other;
      // Each field is compared only after presence agrees: if exactly one side has it the objects
      // differ, and if neither has it the field is ignored. For example, userID set to 0 on this
      // object and never set on the other gives false, even though both getters return 0.
      boolean thisSet = isSetIdentityID();
      boolean otherSet = ((ManageNoteSharesError)other).isSetIdentityID();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (identityID != ((ManageNoteSharesError)other).identityID) {
          return false;
        }
      }
      thisSet = isSetUserID();
      otherSet = ((ManageNoteSharesError)other).isSetUserID();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (userID != ((ManageNoteSharesError)other).userID) {
          return false;
        }
      }
      thisSet = isSetUserException();
      otherSet = ((ManageNoteSharesError)other).isSetUserException();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (!userException.equals(((ManageNoteSharesError)other).userException)) {
          return false;
        }
      }
      thisSet = isSetNotFoundException();
      otherSet = ((ManageNoteSharesError)other).isSetNotFoundException();
      if ((thisSet) || (otherSet))
      {
        if (!thisSet) {
          return false;
        }
        if (!otherSet) {
          return false;
        }
        if (!notFoundException.equals(((ManageNoteSharesError)other).notFoundException)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Returns the stored value even when isSetIdentityID is false, in which case it is 0 or whatever
   * was last assigned.
   */
  public long getIdentityID()
  {
    return identityID;
  }
  
  public EdamNotFoundException getNotFoundException()
  {
    return notFoundException;
  }
  
  public AppFeedbackInfo getUserException()
  {
    return userException;
  }
  
  public int getUserID()
  {
    return userID;
  }
  
  public boolean isSetIdentityID()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetNotFoundException()
  {
    return notFoundException != null;
  }
  
  public boolean isSetUserException()
  {
    return userException != null;
  }
  
  public boolean isSetUserID()
  {
    return __isset_vector[1];
  }
  
  public void read(TProtocol protocol)
    throws TException
  {
    // Nothing is cleared first, so fields missing from the stream keep the values and flags they
    // had before the call.
    protocol.readStructBegin();
    for (;;)
    {
      // Fields may arrive in any order; each is matched by its id, and a repeated id overwrites
      // the earlier value.
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      if (type == TType.STOP) {
        return;
      }
      switch (field.id)
      {
      // Unknown ids are skipped whole, so fields this class does not declare do not break the
      // read.
      default: 
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        break;
      case 4: 
        // A known id carrying an unexpected type is skipped rather than misread, which leaves the
        // field untouched.
        if (type == TType.STRUCT)
        {
          notFoundException = new EdamNotFoundException();
          notFoundException.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (type == TType.STRUCT)
        {
          userException = new AppFeedbackInfo();
          userException.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (type == TType.I32)
        {
          userID = protocol.readI32();
          // Primitive reads must also raise the presence flag; otherwise write and equals would
          // treat the value just read as absent.
          setUserIDIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (type == TType.I64)
        {
          identityID = protocol.readI64();
          setIdentityIDIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
  
  public void setIdentityID(long identityID)
  {
    this.identityID = identityID;
    setIdentityIDIsSet(true);
  }
  
  public void setIdentityIDIsSet(boolean isSet)
  {
    __isset_vector[0] = isSet;
  }
  
  public void setNotFoundException(EdamNotFoundException notFoundException)
  {
    this.notFoundException = notFoundException;
  }
  
  /**
   * Only false has an effect, by clearing the field to null; true cannot mark a null struct as
   * present.
   */
  public void setNotFoundExceptionIsSet(boolean isSet)
  {
    if (!isSet) {
      notFoundException = null;
    }
  }
  
  public void setUserException(AppFeedbackInfo userException)
  {
    this.userException = userException;
  }
  
  public void setUserExceptionIsSet(boolean isSet)
  {
    if (!isSet) {
      userException = null;
    }
  }
  
  public void setUserID(int userID)
  {
    this.userID = userID;
    setUserIDIsSet(true);
  }
  
  public void setUserIDIsSet(boolean isSet)
  {
    __isset_vector[1] = isSet;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Requires a TBinaryProtocol; other protocol types throw ClassCastException at this cast.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    // Absent fields are omitted. For example, an object with only userID set writes the userID
    // header, its int value and the STOP byte.
    if (isSetIdentityID())
    {
      protocol.writeFieldBegin(identityIDField);
      protocol.writeI64(identityID);
    }
    if (isSetUserID())
    {
      protocol.writeFieldBegin(userIDField);
      protocol.writeI32(userID);
    }
    if (isSetUserException())
    {
      protocol.writeFieldBegin(userExceptionField);
      userException.write(protocol);
    }
    if (isSetNotFoundException())
    {
      protocol.writeFieldBegin(notFoundExceptionField);
      notFoundException.write(protocol);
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
