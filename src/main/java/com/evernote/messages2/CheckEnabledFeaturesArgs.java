package com.evernote.messages2;

import com.evernote.s0.TException;
import com.evernote.s0.g.TBinaryProtocol;
import com.evernote.s0.g.TField;
import com.evernote.s0.g.TProtocol;
import com.evernote.s0.g.TStruct;
import java.util.List;

/**
 * Call arguments for checkEnabledFeatures. Null fields are left out of the output entirely.
 */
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
    TBinaryProtocol writer = (TBinaryProtocol)oprot;

    if (this.authenticationToken != null) {
      oprot.t(AUTH_TOKEN_FIELD_DESC);
      oprot.z(this.authenticationToken);
    }
    // A null list is left out entirely, while an empty list is still written with a count of 0.
    if (this.featureKeysToCheck != null) {
      oprot.t(FEATURE_KEYS_FIELD_DESC);
      // list header: element type (i32) followed by the element count
      writer.r((byte) 8);
      writer.v(this.featureKeysToCheck.size());
      for (FeatureKey featureKey : this.featureKeysToCheck) {
        oprot.v(featureKey.getValue());
      }
    }
    // This stop byte ends the argument struct. The list needs no end marker because its count was
    // written up front.
    writer.r((byte) 0);
  }

}
