/*
 * Thrift struct pairing a FeatureKey (field 1, i32 type 8) with an availability flag (field 2,
 * bool type 2). read fills the fields from a protocol, and write emits only the fields that are
 * set, followed by a stop byte, so absent fields stay absent across a read and a write. The key
 * counts as present when non-null, while the primitive flag needs its own set bit, and equals
 * compares values only where both sides have them.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class FeatureAvailability implements Serializable {
  private static final TStruct STRUCT_DESC = new TStruct("FeatureAvailability");
  private static final TField FEATURE_KEY_FIELD_DESC = new TField("featureKey", (byte) 8, (short) 1);
  private static final TField IS_AVAILABLE_FIELD_DESC = new TField("isAvailable", (byte) 2, (short) 2);
  private FeatureKey featureKey;
  private boolean isAvailable;
  /**
   * Slot 0 records whether isAvailable was assigned, since a primitive false alone cannot tell a
   * received false from a field that never arrived.
   */
  private boolean[] __isset_vector = new boolean[1];

  @Override
  public boolean equals(Object other) {
    // The instanceof test comes first, so a null argument returns false.
    if (!(other instanceof FeatureAvailability)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    FeatureAvailability that = (FeatureAvailability) other;
    boolean this_present_featureKey = isSetFeatureKey();
    boolean that_present_featureKey = that.isSetFeatureKey();
    // Presence must match before values are compared: two instances without a key are equal on
    // this field, one with and one without are not.
    if (this_present_featureKey || that_present_featureKey) {
      if (!this_present_featureKey || !that_present_featureKey) {
        return false;
      }
      if (!this.featureKey.equals(that.featureKey)) {
        return false;
      }
    }
    boolean this_present_isAvailable = isSetIsAvailable();
    boolean that_present_isAvailable = that.isSetIsAvailable();
    if (this_present_isAvailable || that_present_isAvailable) {
      if (!this_present_isAvailable || !that_present_isAvailable) {
        return false;
      }
      if (this.isAvailable != that.isAvailable) {
        return false;
      }
    }
    return true;
  }

  public FeatureKey getFeatureKey() {
    return featureKey;
  }

  public boolean isIsAvailable() {
    return isAvailable;
  }

  public boolean isSetFeatureKey() {
    return this.featureKey != null;
  }

  public boolean isSetIsAvailable() {
    return __isset_vector[0];
  }

  public void read(TProtocol protocol) throws TException {
    int _field_id;
    byte _type;
    protocol.readStructBegin();
    while (true) {
      TField field = protocol.readFieldBegin();
      _type = field.type;
      _field_id = field.id;
      // Type 0 is the stop marker and the loop's only exit, so the input must contain one.
      if (_type == (byte) 0) {
        return;
      }
      switch (_field_id) {
        case 1:
          if (_type == (byte) 8) {
            // Whatever findByValue returns for the number is stored as is; the key counts as set
            // only if that result is non-null.
            this.featureKey = FeatureKey.findByValue(protocol.readI32());
            break;
          }
          // A known id with the wrong wire type is skipped whole so the next read starts at the
          // following header, and the field keeps its previous value.
          TProtocolUtil.skip(protocol, _type, Integer.MAX_VALUE);
          break;
        case 2:
          if (_type == (byte) 2) {
            this.isAvailable = protocol.readBool();
            // Setting the bit here is what lets write and equals treat a received false as
            // present.
            setIsAvailableIsSet(true);
            break;
          }
          TProtocolUtil.skip(protocol, _type, Integer.MAX_VALUE);
          break;
        default:
          TProtocolUtil.skip(protocol, _type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  public void setFeatureKey(FeatureKey featureKey) {
    this.featureKey = featureKey;
  }

  /**
   * true changes nothing, because presence of the key is just non-null; only false clears it.
   */
  public void setFeatureKeyIsSet(boolean value) {
    if (!value) {
      this.featureKey = null;
    }
  }

  public void setIsAvailable(boolean isAvailable) {
    this.isAvailable = isAvailable;
    setIsAvailableIsSet(true);
  }

  public void setIsAvailableIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  /**
   * Field 1 goes out as the key's getValue, the same i32 that read hands to findByValue.
   */
  public void write(TProtocol oprot) throws TException {
    if (isSetFeatureKey()) {
      oprot.writeFieldBegin(FEATURE_KEY_FIELD_DESC);
      oprot.writeI32(this.featureKey.getValue());
    }
    // The flag is written as one raw byte, 1 for true and 0 for false, through a TBinaryProtocol
    // cast.
    if (isSetIsAvailable()) {
      oprot.writeFieldBegin(IS_AVAILABLE_FIELD_DESC);
      ((TBinaryProtocol) oprot).writeByte(isAvailable ? (byte) 1 : (byte) 0);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals whatever the fields hold.
    return 0;
  }
}
