/*
 * Encodes the token and the nested eligibility request of the tier-selection eligibility call as a
 * Thrift struct. write emits each non-null value under its id, then the stop marker.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Arguments for getTsdEligibility: the token and the eligibility request. A null field is left out.
 */
class GetTsdEligibilityArgs {
  private static final TStruct STRUCT_DESC = new TStruct("getTsdEligibility_args");
  private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  /**
   * Type code 12 marks a nested struct, which the request object writes itself.
   */
  private static final TField REQUEST_FIELD_DESC = new TField("request", (byte) 12, (short) 2);
  private final String authenticationToken;
  private final TierSelectionDisplayEligibilityRequest request;

  public GetTsdEligibilityArgs(String authenticationToken, TierSelectionDisplayEligibilityRequest request) {
    this.authenticationToken = authenticationToken;
    this.request = request;
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.request != null) {
      oprot.writeFieldBegin(REQUEST_FIELD_DESC);
      // The request serializes itself here, nested between the begin and end of field 2.
      this.request.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
