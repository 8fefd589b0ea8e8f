/*
 * Packs an authentication token and a NoteResource into one argument struct: write emits the token
 * as field 1 (Thrift string, type 11), the resource as field 2 (struct, type 12, filled in by its
 * own write), then a zero stop byte that ends the field list.
 */
package com.evernote.messages2;

import com.evernote.account.NoteResource;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class AddResourceToNoteArgs {
  private static final TStruct STRUCT_DESC = new TStruct("addResourceToNote_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField RESOURCE_FIELD_DESC = new TField("resource", (byte) 12, (short) 2);
  private String authenticationToken;
  private NoteResource resource;

  public AddResourceToNoteArgs(String authenticationToken, NoteResource resource) {
    this.authenticationToken = authenticationToken;
    this.resource = resource;
  }

  /**
   * Null fields are omitted rather than written empty, so with both null only the stop byte goes
   * out; oprot must be a TBinaryProtocol or the final cast throws ClassCastException.
   */
  public void write(TProtocol oprot) throws TException {
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }
    if (resource != null) {
      oprot.writeFieldBegin(RESOURCE_FIELD_DESC);
      this.resource.write(oprot);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
