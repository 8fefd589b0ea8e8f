/*
 * Reads a reply struct whose field ids 0 to 3 each carry a nested struct: id 0 becomes a
 * MessagingInvitation, and ids 1 to 3 become a ContentDecodeException, an EdamNotFoundException
 * and an AppFeedbackInfo. Each recognised part is created fresh and fills itself from the same
 * protocol, so its read must consume exactly its own struct before this loop resumes. Parts absent
 * from the stream stay null, so a caller tells which parts arrived by testing the four fields.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

/**
 * The part fields are package-private, so code in this package reads them directly after readFrom.
 */
class FourPartResult{
    MessagingInvitation partOne;
    ContentDecodeException partTwo;
    EdamNotFoundException partThree;
    AppFeedbackInfo partFour;

    /**
     * The tag argument is ignored, and all four parts start as null.
     */
    FourPartResult(ConstructorTag tag) {}

    /**
     * Nothing here checks that only one part is set, so a stream carrying several parts fills
     * several fields, and a repeated id replaces the earlier object.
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
                    // Type code 12 is the nested-struct type; any other type under a known id is
                    // skipped, and that part stays null.
                    if (field.type == 12) {
                        this.partOne = new MessagingInvitation();
                        this.partOne.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (field.type == 12) {
                        this.partTwo = new ContentDecodeException();
                        this.partTwo.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 12) {
                        this.partThree = new EdamNotFoundException();
                        this.partThree.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        this.partFour = new AppFeedbackInfo();
                        this.partFour.read(protocol);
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
