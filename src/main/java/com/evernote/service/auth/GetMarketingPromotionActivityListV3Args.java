/*
 * Serializes the single request argument of a call as a Thrift struct. Field 1 holds the nested
 * MarketingPromotionListRequest, written by that object's own write method, and a stop byte closes
 * the struct.
 */
package com.evernote.service.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class GetMarketingPromotionActivityListV3Args {
    private static final TStruct STRUCT_DESC = new TStruct("getMarketingPromotionActivityListV3_args");
    private static final TField FIELD_REQUEST = new TField("request", (byte) 12, (short) 1);
    private MarketingPromotionListRequest request;

    public GetMarketingPromotionActivityListV3Args(MarketingPromotionListRequest request) {
        this.request = request;
    }

    public void write(TProtocol oprot) throws TException {
        // A null request is left out entirely, so only the stop byte is written. The cast below
        // needs oprot to be a TBinaryProtocol, or a ClassCastException is thrown.
        if (this.request != null) {
            oprot.writeFieldBegin(FIELD_REQUEST);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
