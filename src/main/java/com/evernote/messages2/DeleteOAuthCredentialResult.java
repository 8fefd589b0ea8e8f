/*
 * Decodes the reply to a delete-credential call into three optional slots, one per field id 1 to
 * 3, each a nested struct: EdamNotFoundException, ContentDecodeException or AppFeedbackInfo. read
 * walks field headers until the type-0 stop marker and builds each struct in place as its id
 * arrives. A slot whose field never comes stays null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class DeleteOAuthCredentialResult {
    EdamNotFoundException firstResult;
    ContentDecodeException secondResult;
    AppFeedbackInfo thirdResult;

    /**
     * The tag argument is ignored, so the object starts with every slot null and only read fills
     * it.
     */
    DeleteOAuthCredentialResult(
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
                        // If the same id arrives twice, the later struct replaces the earlier one.
                        this.firstResult = new EdamNotFoundException();
                        this.firstResult.read(iprot);
                    } else {
                        // A known id with a non-struct type is skipped whole, which keeps the
                        // reader aligned on the next field header.
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 2:

                    if (__field.type == 12) {
                        this.secondResult = new ContentDecodeException();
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
                    // Unknown ids are skipped as well; the depth limit of Integer.MAX_VALUE puts
                    // no practical cap on how deeply a skipped value may nest.
                    TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
