/*
 * Serializes the arguments of a promotionsShown call, an authentication token and a list of
 * promotion id strings, as the body of a Thrift struct. Fields go out in id order, each only when
 * non-null, and a zero byte closes the struct. There is no read side.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.util.Iterator;
import java.util.List;

class PromotionsShownArgs {
    private static final TStruct PROMOTIONS_SHOWN_ARGS_DESC = new TStruct("promotionsShown_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField PROMOTION_IDS_DESC = new TField("promotionIds", (byte) 15, (short) 2);
    private String authenticationToken;
    private List<String> promotionIds;

    public PromotionsShownArgs(String authenticationToken, List<String> promotionIds) {
        this.authenticationToken = authenticationToken;
        this.promotionIds = promotionIds;
    }

    /**
     * Requires a TBinaryProtocol, because the list header and the stop byte are written through a
     * cast that throws ClassCastException for any other protocol.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
            oprot.writeString(this.authenticationToken);
        }

        // A null list leaves field 2 out entirely, while an empty list still writes its header
        // with size 0 and no elements.
        if (this.promotionIds != null) {
            oprot.writeFieldBegin(PROMOTION_IDS_DESC);
            // list header: element type, then size
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // Byte 11 is the string element type, which matches the writeString calls below; they
            // emit each id in the list's own iteration order.
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(this.promotionIds.size());
            Iterator iterator = this.promotionIds.iterator();

            while(iterator.hasNext()) {
                String promotionId = (String)iterator.next();
                oprot.writeString(promotionId);
            }
        }

        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
