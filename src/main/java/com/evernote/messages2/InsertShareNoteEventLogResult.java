/*
 * Decodes the reply to a share-note event-log call into three optional struct slots. Field id 1
 * fills an AppFeedbackInfo, id 2 an EdamNotFoundException and id 3 a ContentDecodeException. read
 * walks field headers until the type-0 stop marker. Slots whose fields never arrive stay null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class InsertShareNoteEventLogResult {
    AppFeedbackInfo firstResult;
    EdamNotFoundException secondResult;
    ContentDecodeException thirdResult;

    /**
     * The tag argument is ignored, so every slot starts null and only read fills it.
     */
    InsertShareNoteEventLogResult(
            ConstructorTag argThis // ParamCount:1
    ) {
    }

    public void read(TProtocol iprot) throws TException {
        TField __field;
        iprot.readStructBegin();
        while (true) {
            __field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (__field.type == 0) {
                break;
            }
            switch (__field.id) {
                case 1:

                    // type 12 is a nested struct
                    if (__field.type == 12) {
                        // Each struct reads its own body from the same protocol; if an id repeats,
                        // the later struct wins.
                        this.firstResult = new AppFeedbackInfo();
                        this.firstResult.read(iprot);
                    } else {
                        // A known id with a non-struct type is skipped whole, so the reader stays
                        // on the next field header.
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 2:

                    if (__field.type == 12) {
                        this.secondResult = new EdamNotFoundException();
                        this.secondResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 3:

                    if (__field.type == 12) {
                        this.thirdResult = new ContentDecodeException();
                        this.thirdResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped with a depth limit of Integer.MAX_VALUE, which puts
                    // no practical cap on nesting in the skipped value.
                    TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
