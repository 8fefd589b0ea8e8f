package com.evernote.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Result holder for the multi-card call, read the same way as the single-card result; absent
 * fields stay null.
 */
class GetMarketingPromotionCardsV4Result {
    List<PromotionCardOrListReturn> cards;
    com.evernote.service.types.AppFeedbackInfo metadata;
    com.evernote.service.types.ContentDecodeException pageInfo;

    GetMarketingPromotionCardsV4Result(ConstructorMarker marker) {
    }

    /**
     * Reading continues until the stop byte; unknown or wrongly typed fields are skipped rather
     * than failing.
     */
    public void read(com.evernote.s0.g.f_2 iprot) throws com.evernote.s0.c {
        iprot.p();
        while (true) {
            com.evernote.s0.g.b field = iprot.f();
            byte b = field.b;
            if (b == (byte) 0) {
                return;
            }
            int i;
            // Unknown fields and fields of an unexpected type are skipped.
            switch (field.c) {
                case (short) 0:
                    // A list header (type 15) gives the element count, used both to presize and to
                    // read exactly that many cards.
                    if (b == (byte) 15) {
                        com.evernote.s0.g.c j = iprot.j();
                        this.cards = new ArrayList<>(j.b);
                        for (i = 0; i < j.b; i++) {
                            PromotionCardOrListReturn elem10 = new PromotionCardOrListReturn();
                            elem10.read(iprot);
                            this.cards.add(elem10);
                        }
                        break;
                    }
                    com.evernote.s0.g.h_2.a(iprot, b, Integer.MAX_VALUE);
                    break;
                case (short) 1:
                    // Fields 1 and 2 are taken only as nested structs (type 12).
                    if (b == (byte) 12) {
                        this.metadata = new com.evernote.service.types.AppFeedbackInfo();
                        this.metadata.read(iprot);
                        break;
                    }
                    com.evernote.s0.g.h_2.a(iprot, b, Integer.MAX_VALUE);
                    break;
                case (short) 2:
                    if (b == (byte) 12) {
                        this.pageInfo = new com.evernote.service.types.ContentDecodeException();
                        this.pageInfo.read(iprot);
                        break;
                    }
                    com.evernote.s0.g.h_2.a(iprot, b, Integer.MAX_VALUE);
                    break;
                default:
                    com.evernote.s0.g.h_2.a(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
