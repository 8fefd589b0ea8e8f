/*
 * Serializes the confirmEmailAddress call's arguments as a write-only Thrift struct with one
 * string field (type 11) at id 1.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Arguments for confirmEmailAddress, whose only field is the token. A null field is left out.
 */
class ConfirmEmailAddressArgs {
  private static final TStruct STRUCT_DESC = new TStruct("confirmEmailAddress_args");
  private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private final String authenticationToken;

  public ConfirmEmailAddressArgs(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // A null token yields a struct that holds only the stop field.
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
