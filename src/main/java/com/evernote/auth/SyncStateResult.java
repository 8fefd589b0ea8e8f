package com.evernote.auth;

import com.evernote.api.error.AppFeedbackInfo;
import com.evernote.api.error.ContentDecodeException;
import com.evernote.s0.c;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;

/**
 * Decoded reply with a struct result in field 0 and two error structs in fields 1 and 2; all stay
 * null unless present.
 */
class SyncStateResult {

    SyncStateResult(Placeholder placeholder) {
    }

    BlobValue firstResult;
    AppFeedbackInfo secondStruct;
    ContentDecodeException thirdStruct;

    /**
     * Loops until the stop marker; fields with unexpected ids or wire types are skipped instead of
     * raising.
     */
    public void read(f_2 tProtocol) throws c {
        tProtocol.p();
        while (true) {
            b nextField = tProtocol.f();
            if (nextField.b == (byte) 0) {
                return;
            }
            switch (nextField.c) {
                case 0:
                    if (nextField.b == (byte) 12) {
                        this.firstResult = new BlobValue();
                        this.firstResult.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (nextField.b == (byte) 12) {
                        this.secondStruct = new AppFeedbackInfo();
                        this.secondStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.b == (byte) 12) {
                        this.thirdStruct = new ContentDecodeException();
                        this.thirdStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                default:
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
