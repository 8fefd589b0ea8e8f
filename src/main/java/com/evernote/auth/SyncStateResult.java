/*
 * Decodes a Thrift struct whose field 0 is a BlobValue struct and whose fields 1 and 2 hold an
 * AppFeedbackInfo and a ContentDecodeException. Call read once on a protocol positioned at the
 * struct start; fields not present stay null.
 */
package com.evernote.auth;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class SyncStateResult {

    SyncStateResult() {
    }

    BlobValue firstResult;
    /**
     * Unlike the other result types here, the AppFeedbackInfo sits in secondStruct and the
     * ContentDecodeException in thirdStruct.
     */
    AppFeedbackInfo secondStruct;
    ContentDecodeException thirdStruct;

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 0:
                    // Type 12 is STRUCT; BlobValue.read consumes the nested struct, and a field 0
                    // of any other type is skipped.
                    if (nextField.type == (byte) 12) {
                        this.firstResult = new BlobValue();
                        this.firstResult.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (nextField.type == (byte) 12) {
                        this.secondStruct = new AppFeedbackInfo();
                        this.secondStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.type == (byte) 12) {
                        this.thirdStruct = new ContentDecodeException();
                        this.thirdStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    // Unknown ids are skipped with no depth limit so decoding resumes at the next
                    // field header.
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
