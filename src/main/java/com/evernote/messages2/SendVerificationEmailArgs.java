/*
 * Serializes a single optional authentication token as string field 1 and closes the struct with a
 * zero stop byte written through a TBinaryProtocol cast.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class SendVerificationEmailArgs {
  private static final TStruct STRUCT_DESC = new TStruct("sendVerificationEmail_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private String authenticationToken;

  public SendVerificationEmailArgs(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  public void write(TProtocol oprot) throws TException {
    // A null token sends only the stop byte, an empty field list.
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }

    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
