/*
 * Decodes a Thrift struct carrying a 64-bit timestamp at field id 0 and nested structs at ids 1 to
 * 3. The primitive timestamp cannot be null, so issetVector[0] records whether it was read and
 * isSetTimestamp reports that flag. The object members stay null unless read fills them.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;

class TimedResourceBundle {
    ContentDecodeException contentDecodeException;
    EdamNotFoundException edamNotFoundException;
    AppFeedbackInfo appFeedbackInfo;
    private boolean[] issetVector = new boolean[1];
    /**
     * Holds 0 until read sees field 0 with type 10, the i64 code; isSetTimestamp tells a real 0
     * from a missing value.
     */
    long timestamp;

    // The service argument is not used.
    TimedResourceBundle(TServiceClient serviceClient) {}

    public boolean isSetTimestamp() {
        return this.issetVector[0];
    }

    /**
     * Loops until the stop type 0, storing each id only when its type matches: 10 for id 0 and 12
     * for ids 1 to 3. Anything else is skipped so the reader stays on the next header.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == 0) {
                return;
            }
            short s = field.id;
            if (s == 0) {
                if (b == 10) {
                    this.timestamp = iprot.readI64();
                    this.issetVector[0] = true;
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s == 1) {
                if (b == 12) {
                    this.contentDecodeException = new ContentDecodeException();
                    this.contentDecodeException.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s == 2) {
                if (b == 12) {
                    this.edamNotFoundException = new EdamNotFoundException();
                    this.edamNotFoundException.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (s != 3) {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            } else if (b == 12) {
                this.appFeedbackInfo = new AppFeedbackInfo();
                this.appFeedbackInfo.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }
}
