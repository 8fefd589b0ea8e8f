/*
 * Serializes setRelatedContentSourceActivated call arguments in Thrift binary form. The token at
 * field 1 and the source id at field 2 are written only when non-null, the activated flag at field
 * 3 is always written, and a stop byte follows.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class SetRelatedContentSourceActivatedArgs {

  private static final TStruct STRUCT_DESC = new TStruct("setRelatedContentSourceActivated_args");
  private static final TField AUTH_TOKEN_FIELD_DESC =
      new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", (byte) 11, (short) 2);
  private static final TField ACTIVATED_FIELD_DESC = new TField("activated", (byte) 2, (short) 3);

  private String authenticationToken;
  private String sourceId;
  private boolean activated;

  public SetRelatedContentSourceActivatedArgs(
      String authenticationToken,
      String sourceId,
      boolean activated) {
    this.authenticationToken = authenticationToken;
    this.sourceId = sourceId;
    this.activated = activated;
  }

  public void write(TProtocol oprot) throws TException {
    // Requires a TBinaryProtocol; any other protocol makes this cast throw ClassCastException.
    TBinaryProtocol writer = (TBinaryProtocol)oprot;

    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }
    if (this.sourceId != null) {
      oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
      oprot.writeString(this.sourceId);
    }
    // activated is a primitive, so it has no unset state and is always written.
    oprot.writeFieldBegin(ACTIVATED_FIELD_DESC);
    // A boolean takes one byte on the wire: true writes 1 and false writes 0.
    int _sign_activated = this.activated ? 1 : 0;
    writer.writeByte((byte) _sign_activated);
    // This zero is the stop marker, separate from the activated byte written just before it.
    writer.writeByte((byte) 0);
  }

}
