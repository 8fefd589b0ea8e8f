/*
 * Holds a token and a Note and writes them as fields 1 and 2 of an update-note argument struct.
 */
package com.evernote.sharing2;

import com.evernote.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class UpdateNoteArgs {
  public UpdateNoteArgs(String authenticationToken, Note note) {
    this.authenticationToken = authenticationToken;
    this.note = note;
  }

  private String authenticationToken;
  private Note note;


  /**
   * Null arguments are left out of the stream; the stop byte always closes the struct.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }
    if (this.note != null) {
      oprot.writeFieldBegin(NOTE_FIELD);
      // The note writes its own nested encoding right after the field header.
      this.note.write(oprot);
    }
    oprot.writeByte(TType.STOP);
  }

  private static final TStruct STRUCT_DESC = new TStruct("updateNote_args");
  private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short)2);

}
