/*
 * Decodes a Thrift reply struct with a string at id 0 and nested structs at ids 1 and 2 into
 * package-private fields, and skips any other or mistyped field. A caller makes an empty instance,
 * calls read once and then checks which field is non-null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class AppInfoResult {
    com.evernote.edam.error.AppFeedbackInfo firstPayload;
    com.evernote.edam.error.ContentDecodeException secondPayload;
    String token;

    AppInfoResult(ConstructorTag constructorTag) {
    }

    /**
     * Id 0 needs type 11 (string) and fills token. Ids 1 and 2 fill firstPayload and
     * secondPayload, each only with type 12 (struct), and each nested object reads its own
     * contents. Fields absent from the stream stay null on a new instance.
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
            if (id == 0) {
                if (type == 11) {
                    this.token = tProtocol.readString();
                } else {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                }
            } else if (id != 1) {
                if (id != 2) {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                } else if (type == 12) {
                    this.secondPayload = new com.evernote.edam.error.ContentDecodeException();
                    this.secondPayload.read(tProtocol);
                } else {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                }
            } else if (type == 12) {
                this.firstPayload = new com.evernote.edam.error.AppFeedbackInfo();
                this.firstPayload.read(tProtocol);
            } else {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            }
        }
    }
}
