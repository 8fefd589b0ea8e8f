/*
 * Decodes one Thrift struct into four slots: a byte array under field id 0 and three nested
 * structs under ids 1, 2 and 3. read walks the field headers in whatever order they arrive,
 * decodes each known id whose wire type matches, and skips the rest. Any slot whose field is
 * absent stays null, so callers check which slots are non-null after read returns.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class BinaryPayloadSpec {
    /**
     * Set only from id 0 sent as STRING, the wire type Thrift uses for binary data.
     */
    byte[] payload;

    AppFeedbackInfo appFeedbackInfo;
    ContentDecodeException contentDecodeException;
    EdamNotFoundException edamNotFoundException;

    BinaryPayloadSpec(NoteStoreClient context) {

    }

    /**
     * Slots are assigned but never cleared, so a repeated id keeps its last value and a reused
     * instance keeps earlier values for ids the new stream omits.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 0:
                    if (schemeField.type == TType.STRING) {
                        this.payload = protocol.readBinary();
                        break;
                    }

                    // A known id with the wrong type, say id 0 sent as I32, is consumed and
                    // dropped so the next field header lines up.
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (schemeField.type == TType.STRUCT) {
                        this.appFeedbackInfo = new AppFeedbackInfo();
                        this.appFeedbackInfo.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (schemeField.type == TType.STRUCT) {
                        this.contentDecodeException = new ContentDecodeException();
                        this.contentDecodeException.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (schemeField.type == TType.STRUCT) {
                        this.edamNotFoundException = new EdamNotFoundException();
                        this.edamNotFoundException.read(protocol);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }
}
