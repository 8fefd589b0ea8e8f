package com.evernote.service.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;
import com.evernote.service.common.AppFeedbackInfo;
import com.evernote.service.common.ContentDecodeException;

/**
 * Holds the result of a reply: field 0 is the success value and fields 1 and 2 are error structs;
 * whichever one arrives is the one left non-null.
 */
class MessagesAdapter {
    LoginInfo loginInfo;
    ContentDecodeException contentDecodeException;
    AppFeedbackInfo appFeedbackInfo;

    MessagesAdapter(AuthService service) {
    }

    public void read(f_2 iprot) throws c {
        iprot.p();
        while (true) {
            b field = iprot.f();
            // Returns on the stop marker without validating, so every field may remain null when
            // the reply carries nothing known.
            if (field.b == (byte) 0) {
                return;
            }
            switch (field.c) {
                case (short) 0:
                    // Type 12 is a nested struct, which reads its own fields up to its own stop
                    // marker.
                    if (field.b != (byte) 12) {
                        h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.loginInfo = new LoginInfo();
                    this.loginInfo.read(iprot);
                    break;
                case (short) 1:
                    if (field.b != (byte) 12) {
                        h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.appFeedbackInfo = new AppFeedbackInfo();
                    this.appFeedbackInfo.read(iprot);
                    break;
                case (short) 2:
                    if (field.b != (byte) 12) {
                        h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.contentDecodeException = new ContentDecodeException();
                    this.contentDecodeException.read(iprot);
                    break;
                default:
                    h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
