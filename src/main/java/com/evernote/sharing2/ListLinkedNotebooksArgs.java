/*
 * Wraps the single token argument of a list-linked-notebooks call and writes it as field 1 of the
 * argument struct.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ListLinkedNotebooksArgs {
  public ListLinkedNotebooksArgs(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  private String authenticationToken;


  /**
   * With a null token, the stream holds only the stop byte.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }
    oprot.writeByte(TType.STOP);
  }

  private static final TStruct STRUCT_DESC = new TStruct("listLinkedNotebooks_args");
  private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);

}
