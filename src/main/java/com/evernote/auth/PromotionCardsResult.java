package com.evernote.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Result holder for a call returning a list of promotion cards; fields stay null when the reply
 * omits them.
 */
class PromotionCardsResult {
    List<PromotionCardOrListReturn> cards;
    com.evernote.service.types.AppFeedbackInfo metadata;
    com.evernote.service.types.ContentDecodeException pageInfo;

    PromotionCardsResult(ConstructorMarker marker) {
    }

    /**
     * Reads one struct: fields arrive in any order until a stop byte (type 0), and a field read
     * twice keeps the last value.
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
                    // Field 0 must be a list (type 15); its declared size both presizes the list
                    // and bounds the loop, so a size of 0 yields an empty list, not null.
                    if (b == (byte) 15) {
                        com.evernote.s0.g.c j = iprot.j();
                        this.cards = new ArrayList<>(j.b);
                        for (i = 0; i < j.b; i++) {
                            PromotionCardOrListReturn elem9 = new PromotionCardOrListReturn();
                            elem9.read(iprot);
                            this.cards.add(elem9);
                        }
                        break;
                    }
                    com.evernote.s0.g.h_2.a(iprot, b, Integer.MAX_VALUE);
                    break;
                case (short) 1:
                    // Fields 1 and 2 are only read as nested structs (type 12); any other type is
                    // skipped and leaves the field unset.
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
