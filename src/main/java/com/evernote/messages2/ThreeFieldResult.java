/*
 * Decodes a three-slot reply from a Thrift protocol. Field id 0 carries a Workspace, id 1 a
 * ContentDecodeException and id 2 an AppFeedbackInfo. read walks field headers until the type-0
 * stop marker and builds each struct in place as its id arrives. A slot whose field never comes
 * stays null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.workspace2.Workspace;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;

class ThreeFieldResult {
    ContentDecodeException secondResult;
    Workspace firstResult;
    AppFeedbackInfo thirdResult;

    /**
     * The tag argument is ignored, so all slots start null and only read fills them.
     */
    ThreeFieldResult(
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
                // Ids start at 0 here; Workspace.read has to consume exactly its nested struct so
                // the loop picks up at the next field header.
                case 0:

                    // type 12 is a nested struct
                    if (__field.type == 12) {
                        this.firstResult = new Workspace();
                        this.firstResult.read(iprot);
                    } else {
                        // A known id with a non-struct type is skipped whole instead of failing,
                        // leaving that slot null.
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 1:

                    if (__field.type == 12) {
                        // A repeated id replaces the struct read earlier for that slot.
                        this.secondResult = new ContentDecodeException();
                        this.secondResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 2:

                    if (__field.type == 12) {
                        this.thirdResult = new AppFeedbackInfo();
                        this.thirdResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids are skipped with a depth limit of Integer.MAX_VALUE, so nesting
                    // inside the skipped value has no practical cap.
                    TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
