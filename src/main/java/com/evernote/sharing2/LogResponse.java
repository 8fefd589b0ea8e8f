/*
 * Represents a response struct that carries no fields. Reading consumes and discards every field
 * until the STOP marker, and writing emits only a STOP byte. Every instance is therefore
 * interchangeable: equals holds for any two LogResponse objects and hashCode is constant.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class LogResponse implements Serializable
{
  private static final TStruct structDesc = new TStruct("LogResponse");
  
  @Override
  public boolean equals(Object other)
  {
    if ((other instanceof LogResponse))
    {
      if (this == other) {
        return true;
      }
      other = (LogResponse)other;
      return true;
    }
    return false;
  }
  
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      // Any field that arrives, whatever its id or type, is skipped whole, so read returns with
      // the stream just past the STOP marker.
      byte type = protocol.readFieldBegin().type;
      if (type == TType.STOP) {
        return;
      }
      TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
    }
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    // field stop
    writer.writeByte(TType.STOP);
  }
  
  @Override
  public int hashCode()
  {
    return 0;
  }
}
