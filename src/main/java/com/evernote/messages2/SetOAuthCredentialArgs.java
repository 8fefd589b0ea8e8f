/*
 * Serializes an authentication token (string field 1) and an OAuthCredential (struct field 2,
 * written by the credential's own write), then a zero stop byte; each field is sent only when
 * non-null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class SetOAuthCredentialArgs {
  private static final TStruct STRUCT_DESC = new TStruct("setOAuthCredential_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField O_AUTH_CREDENTIAL_FIELD_DESC = new TField("oAuthCredential", (byte) 12, (short) 2);
  private String authenticationToken;
  private OAuthCredential oAuthCredential;

  public SetOAuthCredentialArgs(String authenticationToken, OAuthCredential oAuthCredential) {
    this.authenticationToken = authenticationToken;
    this.oAuthCredential = oAuthCredential;
  }

  /**
   * The closing byte goes through a TBinaryProtocol cast, so any other protocol throws
   * ClassCastException after the fields are already written.
   */
  public void write(TProtocol oprot) throws TException {
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }
    if (oAuthCredential != null) {
      oprot.writeFieldBegin(O_AUTH_CREDENTIAL_FIELD_DESC);
      this.oAuthCredential.write(oprot);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
