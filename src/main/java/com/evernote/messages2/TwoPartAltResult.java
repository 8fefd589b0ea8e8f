/*
 * Reads a reply struct whose id 1 holds an AppFeedbackInfo and whose id 2 holds a
 * ContentDecodeException. Each part is built only when its id arrives as type code 12, and it then
 * reads itself from the same protocol. There is no case for id 0, so a field with id 0 is skipped
 * and sets no part.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class TwoPartAltResult {
    AppFeedbackInfo partOne;
    ContentDecodeException partTwo;

    /**
     * The tag is ignored, and both parts stay null until readFrom sees them.
     */
    TwoPartAltResult(ConstructorTag tag) {}

    /**
     * Parts missing from the stream stay null, and a repeated id replaces the earlier object.
     */
    public void readFrom(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        // Reads until the stop field; unexpected ids or types are skipped.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        this.partOne = new AppFeedbackInfo();
                        this.partOne.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        this.partTwo = new ContentDecodeException();
                        this.partTwo.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
