/*
 * Reads a reply struct with up to three nested-struct fields: id 0 goes into a CrossPromotionInfo,
 * id 1 into an AppFeedbackInfo and id 2 into a ContentDecodeException. Each part is built only
 * when its id arrives with type code 12, and it then reads itself from the same protocol. Parts
 * never seen stay null.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class ThreePartResult {
    CrossPromotionInfo partOne;
    AppFeedbackInfo partTwo;
    ContentDecodeException partThree;

    /**
     * The tag is ignored, and all three parts start as null.
     */
    ThreePartResult(ConstructorTag tag) {}

    /**
     * The loop ends only at a type-0 field; nothing limits the reply to one part, and a repeated
     * id overwrites the earlier object.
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
                case 0:
                    if (field.type == 12) {
                        this.partOne = new CrossPromotionInfo();
                        // The nested read must stop at the end of its own struct, or the next
                        // readFieldBegin here would start in the wrong place.
                        this.partOne.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (field.type == 12) {
                        this.partTwo = new AppFeedbackInfo();
                        this.partTwo.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        this.partThree = new ContentDecodeException();
                        this.partThree.read(protocol);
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
