/*
 * Holds the token and guid for a getResourceRecognition call and writes them onto a Thrift stream.
 * Each non-null string is emitted as a field header and its value, id 1 before id 2, and a STOP
 * byte ends the list.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetResourceRecognitionArgs
{
  private static final TStruct structDesc = new TStruct("getResourceRecognition_args");
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField guidField = new TField("guid", TType.STRING, (short)2);
  private String authenticationToken;
  private String guid;
  
  public GetResourceRecognitionArgs(String authenticationToken, String guid)
  {
    this.authenticationToken = authenticationToken;
    this.guid = guid;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Only a TBinaryProtocol passes this cast; other protocols throw ClassCastException here.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenField);
      protocol.writeString(authenticationToken);
    }
    // A null guid is omitted, leaving only the token field and the STOP byte.
    if (guid != null)
    {
      protocol.writeFieldBegin(guidField);
      protocol.writeString(guid);
    }
    // field stop
    writer.writeByte(TType.STOP);
  }
}
