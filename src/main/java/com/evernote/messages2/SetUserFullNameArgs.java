/*
 * Encodes the two arguments of setUserFullName as one Thrift struct: write opens the struct, emits
 * each non-null string under its own field id, then writes the stop marker and closes the struct.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Arguments for setUserFullName: the token and the user's new full name. A null field is left out.
 */
class SetUserFullNameArgs {
  private static final TStruct STRUCT_DESC = new TStruct("setUserFullName_args");
  /**
   * Type 11 is Thrift's string type, and the receiver matches fields by ids 1 and 2, so these must
   * stay fixed.
   */
  private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField FULLNAME_FIELD_DESC = new TField("fullName", (byte) 11, (short) 2);
  private final String authenticationToken;
  private final String fullName;

  public SetUserFullNameArgs(String authenticationToken, String fullName) {
    this.authenticationToken = authenticationToken;
    this.fullName = fullName;
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.fullName != null) {
      oprot.writeFieldBegin(FULLNAME_FIELD_DESC);
      oprot.writeString(this.fullName);
      oprot.writeFieldEnd();
    }
    // The stop marker is written even when both fields are null, so an empty struct still ends
    // where a reader expects.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
