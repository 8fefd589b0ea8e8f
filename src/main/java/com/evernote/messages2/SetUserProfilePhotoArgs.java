/*
 * Encodes the token and photo bytes of setUserProfilePhoto as one Thrift struct, writing each
 * non-null field and then the stop marker.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Arguments for setUserProfilePhoto: the token and the photo's bytes. A null field is left out.
 */
class SetUserProfilePhotoArgs {
  private static final TStruct STRUCT_DESC = new TStruct("setUserProfilePhoto_args");
  private static final TField AUTHENTICATIONTOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  /**
   * Binary data shares type 11 with strings on the wire; only the writeBinary call below sends it
   * as bytes.
   */
  private static final TField PHOTO_FIELD_DESC = new TField("photo", (byte) 11, (short) 2);
  private final String authenticationToken;
  private final byte[] photo;

  public SetUserProfilePhotoArgs(String authenticationToken, byte[] photo) {
    this.authenticationToken = authenticationToken;
    this.photo = photo;
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.photo != null) {
      oprot.writeFieldBegin(PHOTO_FIELD_DESC);
      // An empty array is not null, so it is still sent, as a zero-length field.
      oprot.writeBinary(this.photo);
      oprot.writeFieldEnd();
    }
    // Written even if both fields were skipped, so the struct always ends.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
