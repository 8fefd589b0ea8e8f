/*
 * Holds the two string arguments of a note-lock request and writes them as fields 1 and 2 of an
 * argument struct, followed by a stop marker.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class AcquireNoteLockArgs {
  public AcquireNoteLockArgs(String authenticationToken, String noteGuid) {
    this.authenticationToken = authenticationToken;
    this.noteGuid = noteGuid;
  }

  private String authenticationToken;
  private String noteGuid;


  /**
   * Each argument is written only when it is non-null, so a null token or GUID leaves its field
   * out of the stream. The stop byte is always written last, so with both arguments null the
   * output is the stop byte alone.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }
    if (this.noteGuid != null) {
      oprot.writeFieldBegin(NOTE_GUID_FIELD);
      oprot.writeString(this.noteGuid);
    }
    oprot.writeByte(TType.STOP);
  }

  private static final TStruct STRUCT_DESC = new TStruct("acquireNoteLock_args");
  private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short)2);

}
