/*
 * Decodes a Thrift struct whose field 0 is a string and whose fields 1 to 3 hold an
 * AppFeedbackInfo, a ContentDecodeException and an EdamNotFoundException. Call read once on a
 * protocol positioned at the struct start, then check the package-private fields. Any field not
 * present stays null, and a repeated id overwrites the earlier value.
 */
package com.evernote.auth;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class ExtendedResult {
    /**
     * Null both when field 0 is missing and when it arrived with a non-string type.
     */
    String name;
    AppFeedbackInfo firstStruct;
    ContentDecodeException secondStruct;
    EdamNotFoundException thirdStruct;

    ExtendedResult() {
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField nextField = tProtocol.readFieldBegin();
            if (nextField.type == (byte) 0) {
                return;
            }
            switch (nextField.id) {
                case 0:
                    // Type 11 is the Thrift STRING type; a field 0 of any other type is skipped
                    // rather than read as text.
                    if (nextField.type == (byte) 11) {
                        this.name = tProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    // Type 12 is the Thrift STRUCT type; the nested struct decodes itself through
                    // its own read method.
                    if (nextField.type == (byte) 12) {
                        this.firstStruct = new AppFeedbackInfo();
                        this.firstStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.type == (byte) 12) {
                        this.secondStruct = new ContentDecodeException();
                        this.secondStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (nextField.type == (byte) 12) {
                        this.thirdStruct = new EdamNotFoundException();
                        this.thirdStruct.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
                default:
                    // Unknown ids are skipped with no depth limit so the next field header is read
                    // from the right position.
                    TProtocolUtil.skip(tProtocol, nextField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
