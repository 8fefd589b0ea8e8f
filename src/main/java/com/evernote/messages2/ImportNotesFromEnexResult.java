/*
 * Decodes the reply to an ENEX import call into three optional struct slots. Field id 1 fills a
 * ContentDecodeException, id 2 an EdamNotFoundException and id 3 an AppFeedbackInfo. read loops
 * over field headers until the type-0 stop marker. A slot whose field never arrives stays null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class ImportNotesFromEnexResult {
    ContentDecodeException firstResult;
    EdamNotFoundException secondResult;
    AppFeedbackInfo thirdResult;

    /**
     * The tag argument is ignored, so all three slots start null and only read fills them.
     */
    ImportNotesFromEnexResult(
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
                        // Each struct reads its own body from the same protocol; a repeated id
                        // replaces the earlier object.
                        this.firstResult = new ContentDecodeException();
                        this.firstResult.read(iprot);
                    } else {
                        // A known id with a non-struct type is skipped whole, keeping the stream
                        // aligned on the next field header.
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
                        this.thirdResult = new AppFeedbackInfo();
                        this.thirdResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped with a depth limit of Integer.MAX_VALUE, so nesting
                    // in the skipped value has no practical cap.
                    TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
