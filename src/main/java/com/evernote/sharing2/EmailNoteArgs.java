/*
 * Packages a token string and a note-email request struct as the argument struct of an email-note
 * call, for writing only.
 */
package com.evernote.sharing2;

import com.evernote.edam.notestore.NoteEmailRequest;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class EmailNoteArgs {
  public EmailNoteArgs(String authenticationToken, NoteEmailRequest parameters) {
    this.authenticationToken = authenticationToken;
    this.parameters = parameters;
  }

  private String authenticationToken;
  private NoteEmailRequest parameters;


  /**
   * Null arguments are left out of the stream; the stop byte closes the struct in every case.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }
    if (this.parameters != null) {
      oprot.writeFieldBegin(PARAMETERS_FIELD);
      // The request struct writes its own nested encoding as the value of field 2, on the same
      // protocol.
      this.parameters.write(oprot);
    }
    oprot.writeByte(TType.STOP);
  }

  private static final TStruct STRUCT_DESC = new TStruct("emailNote_args");
  private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField PARAMETERS_FIELD = new TField("parameters", TType.STRUCT, (short)2);

}
