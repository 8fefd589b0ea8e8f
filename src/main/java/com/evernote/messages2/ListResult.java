/*
 * Decodes a Thrift reply struct into package-private fields. Id 0 holds a list of
 * PromotionStatusEntry structs, and ids 1 to 3 each hold a single nested struct. read loops over
 * field headers until the stop type, lets each nested object read its own contents, and skips
 * anything it does not recognize.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;

class ListResult {
    com.evernote.edam.error.ContentDecodeException firstInfo;
    List<PromotionStatusEntry> items;
    com.evernote.edam.error.EdamNotFoundException secondInfo;
    com.evernote.edam.error.AppFeedbackInfo thirdInfo;

    ListResult(ConstructorTag constructorTag) {
    }

    /**
     * Id 0 with type 15 (list) fills items, and ids 1, 2 and 3 fill firstInfo, secondInfo and
     * thirdInfo, each only with type 12 (struct). Any other id, or a known id with another type,
     * is skipped whole, and a repeated id replaces the earlier value.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            // type 0 marks the end of the struct
            if (type == 0) {
                return;
            }
            short id = field.id;
            if (id != 0) {
                if (id != 1) {
                    if (id != 2) {
                        if (id != 3) {
                            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        } else if (type == 12) {
                            this.thirdInfo = new com.evernote.edam.error.AppFeedbackInfo();
                            this.thirdInfo.read(tProtocol);
                        } else {
                            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        this.secondInfo = new com.evernote.edam.error.EdamNotFoundException();
                        this.secondInfo.read(tProtocol);
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                    }
                } else if (type == 12) {
                    this.firstInfo = new com.evernote.edam.error.ContentDecodeException();
                    this.firstInfo.read(tProtocol);
                } else {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                }
            } else if (type == 15) {
                // The list header's element count serves as both the ArrayList capacity and the
                // loop bound. Each entry reads itself in turn, so the stream ends right after the
                // last element. A count of 0 yields an empty, non-null list, and a negative one
                // makes the ArrayList constructor throw IllegalArgumentException.
                TList list = tProtocol.readListBegin();
                this.items = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    PromotionStatusEntry promotionStatusEntry = new PromotionStatusEntry();
                    promotionStatusEntry.read(tProtocol);
                    this.items.add(promotionStatusEntry);
                }
            } else {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            }
        }
    }
}
