/*
 * Reads a response struct holding a card list (field 0) and two nested structs (fields 1 and 2),
 * each decoded by its own read on the same protocol. read loops until the stop marker, and any
 * field that never appears stays null.
 */
package com.evernote.auth;

import java.util.ArrayList;
import java.util.List;

class PromotionCardsResult {
    List<PromotionCardOrListReturn> cards;
    com.evernote.edam.error.AppFeedbackInfo metadata;
    com.evernote.edam.error.ContentDecodeException pageInfo;

    /**
     * The marker parameter is not used; fields are populated only by read.
     */
    PromotionCardsResult(ConstructorMarker marker) {
    }

    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        iprot.readStructBegin();
        // Only a stop field (type 0) ends the loop. A repeated field id overwrites what was read
        // before.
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
                    // The list branch requires wire type 15. Capacity comes from the list header,
                    // and each element is read as a nested struct, so the elements appear in
                    // stream order.
                    if (b == (byte) 15) {
                        com.evernote.thrift.protocol.TList j = iprot.readListBegin();
                        this.cards = new ArrayList<>(j.size);
                        for (i = 0; i < j.size; i++) {
                            PromotionCardOrListReturn elem9 = new PromotionCardOrListReturn();
                            elem9.read(iprot);
                            this.cards.add(elem9);
                        }
                        break;
                    }
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                case (short) 1:
                    // Fields 1 and 2 need type 12 (struct). Each arrival creates a new instance
                    // before decoding into it.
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
                // Unknown ids are skipped with the largest allowed nesting depth, so extra fields
                // from a newer sender do not stop decoding.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
