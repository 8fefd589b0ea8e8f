/*
 * Serializes checkEnabledFeatures call arguments in Thrift binary form: the token at field 1 and
 * the feature-key list at field 2, each written only when non-null, and then a stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.util.List;

class CheckEnabledFeaturesArgs {

  private static final TStruct STRUCT_DESC = new TStruct("checkEnabledFeatures_args");
  private static final TField AUTH_TOKEN_FIELD_DESC =
      new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField FEATURE_KEYS_FIELD_DESC =
      new TField("featureKeysToCheck", (byte) 15, (short) 2);

  private String authenticationToken;
  private List<FeatureKey> featureKeysToCheck;

  public CheckEnabledFeaturesArgs(
      String authenticationToken,
      List<FeatureKey> featureKeysToCheck) {
    this.authenticationToken = authenticationToken;
    this.featureKeysToCheck = featureKeysToCheck;
  }

  public void write(TProtocol oprot) throws TException {
    // Any protocol other than TBinaryProtocol makes this cast throw ClassCastException.
    TBinaryProtocol writer = (TBinaryProtocol)oprot;

    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }
    if (this.featureKeysToCheck != null) {
      oprot.writeFieldBegin(FEATURE_KEYS_FIELD_DESC);
      // list header: element type (i32) followed by the element count
      writer.writeByte((byte) 8);
      writer.writeI32(this.featureKeysToCheck.size());
      // Each key goes out as its int value, so the header's i32 element type matches. An empty
      // list writes only the header with count 0.
      for (FeatureKey featureKey : this.featureKeysToCheck) {
        oprot.writeI32(featureKey.getValue());
      }
    }
    // Stop byte (type 0) ends the field list; the read loops in this package break on exactly this
    // type.
    writer.writeByte((byte) 0);
  }

}
