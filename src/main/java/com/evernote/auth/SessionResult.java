/*
 * Decodes a Thrift reply struct into four package-private fields. read loops over field headers
 * until the stop type. For each recognized id it builds a fresh nested object that reads its own
 * contents, and it skips everything else. A caller creates an empty instance, calls read once,
 * then checks which field came back non-null.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class SessionResult {
    com.evernote.api.userstore.PublicUserInfo authResult;
    com.evernote.edam.error.AppFeedbackInfo appFeedbackInfo;
    com.evernote.edam.error.ContentDecodeException crossPromotionInfo;
    com.evernote.edam.error.EdamNotFoundException subscriptionInfo;

    SessionResult() {
    }

    /**
     * Field ids map as 0 to authResult, 1 to subscriptionInfo, 2 to crossPromotionInfo and 3 to
     * appFeedbackInfo. Each is accepted only with wire type 12 (struct), and a known id with
     * another type is skipped like an unknown one. A repeated id replaces the earlier object, and
     * fields absent from the stream stay null on a new instance.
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
                            // Skipping with an unbounded depth consumes the whole value, nested
                            // parts included, so the stream stays aligned on the next field
                            // header.
                            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        } else if (type == 12) {
                            this.appFeedbackInfo = new com.evernote.edam.error.AppFeedbackInfo();
                            this.appFeedbackInfo.read(tProtocol);
                        } else {
                            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        this.crossPromotionInfo = new com.evernote.edam.error.ContentDecodeException();
                        this.crossPromotionInfo.read(tProtocol);
                    } else {
                        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                    }
                } else if (type == 12) {
                    this.subscriptionInfo = new com.evernote.edam.error.EdamNotFoundException();
                    this.subscriptionInfo.read(tProtocol);
                } else {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                }
            } else if (type == 12) {
                this.authResult = new com.evernote.api.userstore.PublicUserInfo();
                this.authResult.read(tProtocol);
            } else {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            }
        }
    }
}
