/*
 * Holds the two arguments of a dissociateOpenIDFromUser call and writes them as the body of a
 * Thrift struct. Field 1 is the token as a string (type 11), and field 2 is the credential as a
 * struct (type 12) that writes its own contents. Null arguments are left out, and a single stop
 * byte closes the body.
 */
package com.evernote.messages2;

import com.evernote.account.OpenIdCredential;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.TException;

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
   * oprot must be a TBinaryProtocol, because the closing stop byte is written through a cast that
   * otherwise throws ClassCastException.
   */
  public void write(TProtocol oprot) throws TException {
    if(this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }

    if(this.credential != null) {
      oprot.writeFieldBegin(CREDENTIAL_FIELD);
      this.credential.write(oprot);
    }

    // field stop marker
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
