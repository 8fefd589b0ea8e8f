package com.evernote.service.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Call arguments wrapping one request struct as field 1, with type 12 for a nested struct.
 */
class GetMarketingPromotionActivityListV3Args {
    private static final j_2 STRUCT_DESC = new j_2("getMarketingPromotionActivityListV3_args");
    private static final b FIELD_REQUEST = new b("request", (byte) 12, (short) 1);
    private MarketingPromotionListRequest request;

    public GetMarketingPromotionActivityListV3Args(MarketingPromotionListRequest request) {
        this.request = request;
    }

    public void write(f_2 oprot) throws c {
        // A null request is written as an empty argument struct with no error here; only a
        // non-null request is validated, through its own write().
        if (this.request != null) {
            oprot.t(FIELD_REQUEST);
            this.request.write(oprot);
        }
        // field stop marker
        ((a) oprot).r((byte) 0);
    }
}
