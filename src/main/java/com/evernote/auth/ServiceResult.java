package com.evernote.auth;

import com.evernote.api.error.AppFeedbackInfo;
import com.evernote.api.error.ContentDecodeException;
import com.evernote.api.error.EdamNotFoundException;
import com.evernote.s0.c;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;

/**
 * Decoded reply with a struct result in field 0 and three alternative error structs in fields 1 to
 * 3; absent fields stay null.
 */
class ServiceResult {
    AppFeedbackInfo firstStruct;
    RegisterForSyncPushNotificationsResult result;
    ContentDecodeException secondStruct;
    EdamNotFoundException thirdStruct;

    ServiceResult(Placeholder placeholder) {
    }

    /**
     * Loops until the stop marker; unknown ids and type mismatches are skipped so later fields
     * still decode.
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
                        this.result = new RegisterForSyncPushNotificationsResult();
                        this.result.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (nextField.b == (byte) 12) {
                        this.firstStruct = new AppFeedbackInfo();
                        this.firstStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.b == (byte) 12) {
                        this.secondStruct = new ContentDecodeException();
                        this.secondStruct.read(tProtocol);
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (nextField.b == (byte) 12) {
                        this.thirdStruct = new EdamNotFoundException();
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
