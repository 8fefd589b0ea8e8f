/*
 * Thrift struct with one optional field, a MarketingEmailType sent as its i32 value (field 1, type
 * 8). read stores the decoded enum and skips everything else until the stop marker; write emits
 * the field only when non-null, then the stop byte. Presence is just non-null, so there is no
 * separate set bit.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class MarketingEmailParameters implements Serializable {
  private static final TStruct STRUCT_DESC = new TStruct("MarketingEmailParameters");
  private static final TField MARKETING_EMAIL_TYPE_FIELD_DESC = new TField("marketingEmailType", (byte) 8, (short) 1);
  private MarketingEmailType marketingEmailType;

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof MarketingEmailParameters)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    MarketingEmailParameters that = (MarketingEmailParameters) other;
    boolean this_present_marketingEmailType = isSetMarketingEmailType();
    boolean that_present_marketingEmailType = that.isSetMarketingEmailType();
    // Two instances without a type are equal; one with and one without are not; otherwise the enum
    // values decide.
    if (this_present_marketingEmailType || that_present_marketingEmailType) {
      if (!this_present_marketingEmailType || !that_present_marketingEmailType) {
        return false;
      }
      if (!this.marketingEmailType.equals(that.marketingEmailType)) {
        return false;
      }
    }
    return true;
  }

  public MarketingEmailType getMarketingEmailType() {
    return marketingEmailType;
  }

  public boolean isSetMarketingEmailType() {
    return this.marketingEmailType != null;
  }

  public void read(TProtocol protocol) throws TException {
    int _field_id;
    byte _type;
    protocol.readStructBegin();
    while (true) {
      TField field = protocol.readFieldBegin();
      _type = field.type;
      _field_id = field.id;
      if (_type == (byte) 0) {
        return;
      }
      // Any id other than 1 is skipped whole, keeping the stream aligned on the next header; a
      // repeated field 1 overwrites the earlier value.
      if (_field_id != 1) {
        TProtocolUtil.skip(protocol, _type, Integer.MAX_VALUE);
      } else if (_type == (byte) 8) {
        // The findByValue result is stored as is, so the field counts as set only if that result
        // is non-null.
        this.marketingEmailType = MarketingEmailType.findByValue(protocol.readI32());
      } else {
        TProtocolUtil.skip(protocol, _type, Integer.MAX_VALUE);
      }
    }
  }

  public void setMarketingEmailType(MarketingEmailType marketingEmailType) {
    this.marketingEmailType = marketingEmailType;
  }

  /**
   * true changes nothing; false clears the type to null.
   */
  public void setMarketingEmailTypeIsSet(boolean value) {
    if (!value) {
      this.marketingEmailType = null;
    }
  }

  /**
   * oprot must be a TBinaryProtocol, since the stop byte is written through a cast.
   */
  public void write(TProtocol oprot) throws TException {
    if (isSetMarketingEmailType()) {
      oprot.writeFieldBegin(MARKETING_EMAIL_TYPE_FIELD_DESC);
      oprot.writeI32(this.marketingEmailType.getValue());
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
