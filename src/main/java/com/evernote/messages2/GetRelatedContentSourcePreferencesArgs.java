/*
 * Serializes getRelatedContentSourcePreferences call arguments in Thrift binary form: the
 * authentication token at field 1 when it is non-null, and then a stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetRelatedContentSourcePreferencesArgs {

  private static final TStruct STRUCT_DESC = new TStruct("getRelatedContentSourcePreferences_args");
  private static final TField AUTH_TOKEN_FIELD_DESC =
      new TField("authenticationToken", (byte) 11, (short) 1);

  private String authenticationToken;

  public GetRelatedContentSourcePreferencesArgs(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  public void write(TProtocol oprot) throws TException {
    // Requires a TBinaryProtocol; any other protocol makes this cast throw ClassCastException.
    TBinaryProtocol writer = (TBinaryProtocol)oprot;

    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }
    // The stop byte is written even when the token is null, so a null token yields a struct with
    // no fields.
    writer.writeByte((byte) 0);
  }

}
