/*
 * Holds the token and note guid for a releaseNoteLock call and serializes them. Each non-null
 * string is written as a field header followed by its value, the token as id 1 and then the guid
 * as id 2, and a STOP byte closes the list.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ReleaseNoteLockArgs
{
  private static final TStruct structDesc = new TStruct("releaseNoteLock_args");
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField noteGuidField = new TField("noteGuid", TType.STRING, (short)2);
  private String authenticationToken;
  private String noteGuid;
  
  public ReleaseNoteLockArgs(String authenticationToken, String noteGuid)
  {
    this.authenticationToken = authenticationToken;
    this.noteGuid = noteGuid;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // The cast requires a TBinaryProtocol; other protocol types throw ClassCastException here.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenField);
      protocol.writeString(authenticationToken);
    }
    // When noteGuid is null, the stream holds only the token field and the STOP byte.
    if (noteGuid != null)
    {
      protocol.writeFieldBegin(noteGuidField);
      protocol.writeString(noteGuid);
    }
    // field stop
    writer.writeByte(TType.STOP);
  }
}
