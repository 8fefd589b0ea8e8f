/*
 * Decodes a Thrift result struct whose field 0 is a LoginInfo and whose fields 1 and 2 are an
 * AppFeedbackInfo and a ContentDecodeException. Each of these is a nested struct that reads itself
 * from the same protocol. A caller creates the object, calls read once, and then checks which of
 * the three package-visible fields became non-null.
 */
package com.evernote.service.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;

class MessagesAdapter {
    LoginInfo loginInfo;
    ContentDecodeException contentDecodeException;
    AppFeedbackInfo appFeedbackInfo;

    MessagesAdapter(AuthService service) {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The stop marker ends the struct. Fields that never arrived stay null, which is how a
            // caller tells the outcome apart.
            if (field.type == (byte) 0) {
                return;
            }
            switch (field.id) {
                case (short) 0:
                    // Type 12 is a Thrift struct. A mismatched type is skipped, so the field stays
                    // null instead of being misparsed.
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.loginInfo = new LoginInfo();
                    this.loginInfo.read(iprot);
                    break;
                case (short) 1:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.appFeedbackInfo = new AppFeedbackInfo();
                    this.appFeedbackInfo.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                    this.contentDecodeException = new ContentDecodeException();
                    this.contentDecodeException.read(iprot);
                    break;
                // Unknown ids are skipped whole, so extra fields from the sender do not break the
                // read.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
