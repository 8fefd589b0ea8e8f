/*
 * Carries an authentication token and a guid for an expungeNotebook call and serializes them.
 * write emits each non-null string as a field header plus its value, token (id 1) before guid (id
 * 2), then ends the field list with a STOP byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ExpungeNotebookArgs
{
  private static final TStruct structDesc = new TStruct("expungeNotebook_args");
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField guidField = new TField("guid", TType.STRING, (short)2);
  private String authenticationToken;
  private String guid;
  
  public ExpungeNotebookArgs(String authenticationToken, String guid)
  {
    this.authenticationToken = authenticationToken;
    this.guid = guid;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // The cast requires a TBinaryProtocol; any other protocol type fails here with
    // ClassCastException.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenField);
      protocol.writeString(authenticationToken);
    }
    // When guid is null, only the token field and the STOP byte are written.
    if (guid != null)
    {
      protocol.writeFieldBegin(guidField);
      protocol.writeString(guid);
    }
    // field stop
    writer.writeByte(TType.STOP);
  }
}
