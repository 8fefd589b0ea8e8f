/*
 * Decodes a four-slot reply from a Thrift protocol. Field id 0 carries a Workspace, and ids 1 to 3
 * carry a ContentDecodeException, an AppFeedbackInfo and an EdamNotFoundException. read walks
 * field headers until the type-0 stop marker and builds each struct in place as its id arrives.
 * Slots whose fields never come stay null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.workspace2.Workspace;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class FourFieldResult {
    Workspace firstResult;
    ContentDecodeException secondResult;
    AppFeedbackInfo thirdResult;
    EdamNotFoundException fourthResult;

    /**
     * The tag argument is ignored, so every slot starts null and only read fills it.
     */
    FourFieldResult(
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
                // Ids here start at 0; Workspace.read has to consume exactly its nested struct so
                // the loop resumes at the next field header.
                case 0:

                    // type 12 is a nested struct
                    if (__field.type == 12) {
                        this.firstResult = new Workspace();
                        this.firstResult.read(iprot);
                    } else {
                        // A struct id with a mismatched type is skipped rather than rejected, so
                        // the slot stays null and decoding goes on.
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 1:

                    if (__field.type == 12) {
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
                case 3:

                    if (__field.type == 12) {
                        // A repeated id replaces the struct read earlier for that slot.
                        this.fourthResult = new EdamNotFoundException();
                        this.fourthResult.read(iprot);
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
