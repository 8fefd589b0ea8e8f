/*
 * Serializes the arguments of the claimMessageInvitation call as a write-only Thrift struct, with
 * two string fields (type 11) at ids 1 and 2.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Arguments for claimMessageInvitation: the token and the id of the invitation to claim. A null field is left out.
 */
class ClaimMessageInvitationArgs {
  private static final TStruct STRUCT_DESC = new TStruct("claimMessageInvitation_args");
  private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField INVITATIONID_FIELD_DESC = new TField("invitationId", (byte) 11, (short) 2);
  /**
   * Fixed at construction, so each write of an instance produces the same fields.
   */
  private final String authenticationToken;
  private final String invitationId;

  public ClaimMessageInvitationArgs(String authenticationToken, String invitationId) {
    this.authenticationToken = authenticationToken;
    this.invitationId = invitationId;
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // Writes the token as field 1, then the invitation id as field 2; with both null the struct
    // holds only the stop field.
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.invitationId != null) {
      oprot.writeFieldBegin(INVITATIONID_FIELD_DESC);
      oprot.writeString(this.invitationId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
