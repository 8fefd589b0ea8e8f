/*
 * Packs the five arguments of a getLinkedNotebookSyncChunk call and writes them as Thrift fields
 * in id order 1 to 5, followed by a STOP byte. The token and the notebook are skipped when null,
 * and the notebook's encoding is handed to its own write method. The two integers and the boolean
 * are primitives, so they are written every time, including zero and false.
 */
package com.evernote.sharing2;

import com.evernote.account.SharedNotebook;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetLinkedNotebookSyncChunkArgs
{
  private static final TStruct structDesc = new TStruct("getLinkedNotebookSyncChunk_args");
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField linkedNotebookField = new TField("linkedNotebook", TType.STRUCT, (short)2);
  private static final TField afterUSNField = new TField("afterUSN", TType.I32, (short)3);
  private static final TField maxEntriesField = new TField("maxEntries", TType.I32, (short)4);
  private static final TField fullSyncOnlyField = new TField("fullSyncOnly", TType.BOOL, (short)5);
  private String authenticationToken;
  private SharedNotebook linkedNotebook;
  private int afterUSN;
  private int maxEntries;
  private boolean fullSyncOnly;
  
  public GetLinkedNotebookSyncChunkArgs(String authenticationToken, SharedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly)
  {
    this.authenticationToken = authenticationToken;
    this.linkedNotebook = linkedNotebook;
    this.afterUSN = afterUSN;
    this.maxEntries = maxEntries;
    this.fullSyncOnly = fullSyncOnly;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Requires a TBinaryProtocol; the cast fails with ClassCastException for any other protocol.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenField);
      protocol.writeString(authenticationToken);
    }
    if (linkedNotebook != null)
    {
      protocol.writeFieldBegin(linkedNotebookField);
      // The nested notebook is encoded by its own write, directly after this field's header.
      linkedNotebook.write(protocol);
    }
    // Primitive fields have no unset state here, so afterUSN and maxEntries are always sent, even
    // when they are 0.
    protocol.writeFieldBegin(afterUSNField);
    protocol.writeI32(afterUSN);
    protocol.writeFieldBegin(maxEntriesField);
    protocol.writeI32(maxEntries);
    protocol.writeFieldBegin(fullSyncOnlyField);
    // booleans are written as a single byte
    int fullSyncOnlyValue = fullSyncOnly ? 1 : 0;
    writer.writeByte((byte)fullSyncOnlyValue);
    // field stop
    writer.writeByte(TType.STOP);
  }
}
