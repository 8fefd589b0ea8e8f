/*
 * Holds the three string arguments of a copyNote call and encodes them onto a Thrift protocol
 * stream. The constructor stores the values as given. write then emits each non-null one as a
 * field header followed by its string, in id order 1 to 3, and closes with a STOP byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class CopyNoteArgs
{
  private static final TStruct structDesc = new TStruct("copyNote_args");
  /**
   * The binary encoding writes the numeric id in each descriptor, not the name, so the ids must
   * match what the receiving side expects.
   */
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField noteGuidField = new TField("noteGuid", TType.STRING, (short)2);
  private static final TField toNotebookGuidField = new TField("toNotebookGuid", TType.STRING, (short)3);
  private String authenticationToken;
  private String noteGuid;
  private String toNotebookGuid;
  
  public CopyNoteArgs(String authenticationToken, String noteGuid, String toNotebookGuid)
  {
    this.authenticationToken = authenticationToken;
    this.noteGuid = noteGuid;
    this.toNotebookGuid = toNotebookGuid;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // The protocol must be a TBinaryProtocol, otherwise this cast throws ClassCastException before
    // anything is written.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenField);
      protocol.writeString(authenticationToken);
    }
    if (noteGuid != null)
    {
      protocol.writeFieldBegin(noteGuidField);
      protocol.writeString(noteGuid);
    }
    if (toNotebookGuid != null)
    {
      protocol.writeFieldBegin(toNotebookGuidField);
      protocol.writeString(toNotebookGuid);
    }
    // field stop
    writer.writeByte(TType.STOP);
  }
}
