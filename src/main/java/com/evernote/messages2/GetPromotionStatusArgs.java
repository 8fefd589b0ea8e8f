/*
 * Serializes an authentication token (string field 1) and a list of promotion id strings (list
 * field 2, type 15), each only when non-null, and ends with a zero stop byte; the list header and
 * stop byte go through a TBinaryProtocol cast, so no other protocol works here.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.util.List;

class GetPromotionStatusArgs {
  private static final TStruct STRUCT_DESC = new TStruct("getPromotionStatus_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
  private static final TField PROMOTION_IDS_FIELD_DESC = new TField("promotionIds", (byte) 15, (short) 2);
  private String authenticationToken;
  private List<String> promotionIds;

  public GetPromotionStatusArgs(String authenticationToken, List<String> promotionIds) {
    this.authenticationToken = authenticationToken;
    this.promotionIds = promotionIds;
  }

  public void write(TProtocol oprot) throws TException {
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }

    // A null list omits field 2, while an empty list still sends the header with a count of 0 and
    // no elements.
    if (promotionIds != null) {
      oprot.writeFieldBegin(PROMOTION_IDS_FIELD_DESC);
      // list header: element type (string) followed by the element count
      TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
      binaryProtocol.writeByte((byte) 11);
      binaryProtocol.writeI32(this.promotionIds.size());
      // Elements follow in iteration order; the count above comes from size, so the list must not
      // change while this runs.
      for (String _iter2 : this.promotionIds) {
        oprot.writeString(_iter2);
      }
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
