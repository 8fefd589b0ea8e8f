package com.evernote.messages2;

import com.evernote.account.OpenIdCredential;
import com.evernote.wire.protocol.TField;
import com.evernote.wire.protocol.TProtocol;
import com.evernote.wire.protocol.TProtocolWriter;
import com.evernote.wire.protocol.TStruct;
import com.evernote.wire.ClientException;

/**
 * Arguments for the dissociateOpenIDFromUser call; it can only be written, and a null argument is
 * left out of the output.
 */
class DissociateOpenIDFromUserArgs {
  private static final TStruct STRUCT_DESC = new TStruct("dissociateOpenIDFromUser_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte)11, (short)1);
  private static final TField CREDENTIAL_FIELD = new TField("credential", (byte)12, (short)2);
  private String authenticationToken;
  private OpenIdCredential credential;

  public DissociateOpenIDFromUserArgs(String authenticationToken, OpenIdCredential credential) {
    this.authenticationToken = authenticationToken;
    this.credential = credential;
  }

  /**
   * The token is written before the credential, matching field ids 1 and 2, then the stop byte.
   */
  public void write(TProtocol oprot) throws ClientException {
    if(this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }

    if(this.credential != null) {
      oprot.writeFieldBegin(CREDENTIAL_FIELD);
      this.credential.write(oprot);
    }

    // field stop marker
    ((TProtocolWriter)oprot).writeByte((byte)0);
  }
}
