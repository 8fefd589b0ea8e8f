/*
 * Carries the arguments of a moveNotebookToAccount call, an authentication token and a notebook
 * GUID, and writes both as Thrift binary string fields (type 11) with ids 1 and 2, in that order.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class MoveNotebookToAccountArgs
{
  private static final TStruct moveNotebookToAccountArgsDesc = new TStruct("moveNotebookToAccount_args");
  private static final TField authenticationTokenFieldDesc = new TField("authenticationToken", (byte)11, (short)1);
  private static final TField notebookGuidFieldDesc = new TField("notebookGuid", (byte)11, (short)2);
  private String authenticationToken;
  private String notebookGuid;
  
  public MoveNotebookToAccountArgs(String token, String guid)
  {
    authenticationToken = token;
    notebookGuid = guid;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Casting to TBinaryProtocol makes a non-null binary protocol a precondition, so anything else
    // throws before a byte is written.
    if ((TBinaryProtocol)protocol == null) {
      throw null;
    }
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenFieldDesc);
      protocol.writeString(authenticationToken);
    }
    // Each string is written only when non-null, so a null GUID yields just field 1 and the stop
    // byte.
    if (notebookGuid != null)
    {
      protocol.writeFieldBegin(notebookGuidFieldDesc);
      protocol.writeString(notebookGuid);
    }
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
