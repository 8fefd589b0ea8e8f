/*
 * Encodes the two string arguments of the scoped Google OAuth credential call as a Thrift struct.
 * The values are fixed at construction, and write emits each non-null one under its id and then
 * the stop marker.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Arguments for getScopedGoogleOAuthCredential: the token and the scope the credential must cover. A null field is left out.
 */
class GetScopedGoogleOAuthCredentialArgs {
  private static final TStruct STRUCT_DESC = new TStruct("getScopedGoogleOAuthCredential_args");
  /**
   * Type code 11 is a Thrift string, and ids 1 and 2 are what identify these arguments to the
   * reader.
   */
  private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField SCOPE_FIELD_DESC = new TField("scope", (byte) 11, (short) 2);
  private final String authenticationToken;
  private final String scope;

  public GetScopedGoogleOAuthCredentialArgs(String authenticationToken, String scope) {
    this.authenticationToken = authenticationToken;
    this.scope = scope;
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.scope != null) {
      oprot.writeFieldBegin(SCOPE_FIELD_DESC);
      oprot.writeString(this.scope);
      oprot.writeFieldEnd();
    }
    // The stop field closes the struct. Without it, a reader would go on looking for further field
    // headers.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
