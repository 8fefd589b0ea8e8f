/*
 * Reads a reply struct whose id 1 becomes an AppFeedbackInfo and whose id 2 becomes a
 * ContentDecodeException, the same layout that TwoPartAltResult reads. A part is created only when
 * its id arrives with type code 12; other types and other ids, including 0, are skipped, which
 * leaves the part null.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class TwoPartResult {
    AppFeedbackInfo partOne;
    ContentDecodeException partTwo;

    /**
     * Ignores its tag and leaves both parts null until readFrom.
     */
    TwoPartResult(ConstructorTag tag) {}

    public void readFrom(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        // Reads until the stop field; unexpected ids or types are skipped.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // Neither part is required to appear, and a repeated id replaces the earlier part with
            // a newly read one.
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
