/*
 * Decodes a response struct into three package-visible fields: a list of cards and two nested
 * structs. read consumes fields until the stop marker and builds each nested value by calling that
 * type's own read on the same protocol. Any field that is absent from the stream stays null.
 */
package com.evernote.auth;

import java.util.ArrayList;
import java.util.List;

class GetMarketingPromotionCardsV4Result {
    List<PromotionCardOrListReturn> cards;
    com.evernote.edam.error.AppFeedbackInfo metadata;
    com.evernote.edam.error.ContentDecodeException pageInfo;

    /**
     * The marker argument is ignored; creating an instance only allocates it, and read fills it
     * in.
     */
    GetMarketingPromotionCardsV4Result(ConstructorMarker marker) {
    }

    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        // The loop ends only on a stop field (type 0), so the stream must contain one. If a field
        // id appears more than once, the later value replaces the earlier one.
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == (byte) 0) {
                return;
            }
            int i;
            // Unknown fields and fields of an unexpected type are skipped.
            switch (field.id) {
                case (short) 0:
                    // Field 0 is accepted only as a list (type 15). The ArrayList is sized from
                    // the declared count, and that many elements are read in order; a count of 0
                    // yields an empty list, not null.
                    if (b == (byte) 15) {
                        com.evernote.thrift.protocol.TList j = iprot.readListBegin();
                        this.cards = new ArrayList<>(j.size);
                        for (i = 0; i < j.size; i++) {
                            PromotionCardOrListReturn elem10 = new PromotionCardOrListReturn();
                            elem10.read(iprot);
                            this.cards.add(elem10);
                        }
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                case (short) 1:
                    // Field 1 must be a struct (type 12). A fresh object is created before
                    // reading, so nothing carries over from an earlier read.
                    if (b == (byte) 12) {
                        this.metadata = new com.evernote.edam.error.AppFeedbackInfo();
                        this.metadata.read(iprot);
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                case (short) 2:
                    if (b == (byte) 12) {
                        this.pageInfo = new com.evernote.edam.error.ContentDecodeException();
                        this.pageInfo.read(iprot);
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
