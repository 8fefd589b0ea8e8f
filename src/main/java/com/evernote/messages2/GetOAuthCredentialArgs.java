/*
 * Serializes an authentication token (string field 1, sent only when non-null) and a service id
 * (i16 field 2, type 6), then a zero stop byte; oprot must be a TBinaryProtocol for that final
 * cast.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetOAuthCredentialArgs {
  private static final TStruct STRUCT_DESC = new TStruct("getOAuthCredential_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", (byte) 6, (short) 2);
  private String authenticationToken;
  private short serviceId;

  public GetOAuthCredentialArgs(String authenticationToken, short serviceId) {
    this.authenticationToken = authenticationToken;
    this.serviceId = serviceId;
  }

  public void write(TProtocol oprot) throws TException {
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }

    // The primitive serviceId has no null state, so field 2 is always written, a value of 0
    // included.
    oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
    oprot.writeI16(this.serviceId);
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
