/*
 * Packs an authentication token and an OpenIdCredential into one argument struct; write sends the
 * token as string field 1 (type 11), the credential as struct field 2 (type 12) serialized by its
 * own write, and ends with a zero stop byte.
 */
package com.evernote.messages2;

import com.evernote.account.OpenIdCredential;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class AssociateOpenIdWithUserArgs {
  private static final TStruct STRUCT_DESC = new TStruct("associateOpenIDWithUser_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField CREDENTIAL_FIELD_DESC = new TField("credential", (byte) 12, (short) 2);
  private String authenticationToken;
  private OpenIdCredential credential;

  public AssociateOpenIdWithUserArgs(String authenticationToken, OpenIdCredential credential) {
    this.authenticationToken = authenticationToken;
    this.credential = credential;
  }

  /**
   * Each field is written only when non-null, so a missing credential just leaves field 2 out; the
   * closing cast requires oprot to be a TBinaryProtocol.
   */
  public void write(TProtocol oprot) throws TException {
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }
    if (credential != null) {
      oprot.writeFieldBegin(CREDENTIAL_FIELD_DESC);
      this.credential.write(oprot);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
