/*
 * Decodes the updateBlockStatus reply, which has no id 0 case and only three STRUCT fields at ids
 * 1, 2 and 3. read pulls field headers until STOP and, for each id that matches with STRUCT type,
 * creates the object and delegates the nested bytes to its read. Any id that does not match, or
 * any matching id with the wrong type, is skipped. Fields that never arrive remain null.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class UpdateBlockStatusResult
{

    com.evernote.edam.error.AppFeedbackInfo successResponse;
    com.evernote.edam.error.ContentDecodeException userException;
    com.evernote.edam.error.EdamNotFoundException systemException;

    /**
     * Nothing is kept from the client argument; a new reply has every field null.
     */
    UpdateBlockStatusResult(MessageStoreClient client)
    {
    }

    public void read(TProtocol __iprot) throws TException
    {
        TField __field = null;
        __iprot.readStructBegin();
        while (true) {
            __field = __iprot.readFieldBegin();
            // Reading stops only at the STOP header; a struct with no fields leaves all three
            // fields null.
            if (__field.type == TType.STOP) {
                break;
            }

            switch (__field.id) {
                case 1:
                    if (__field.type == TType.STRUCT) {
                        successResponse = new com.evernote.edam.error.AppFeedbackInfo();
                        // If id 1 appears twice, the second object replaces the first.
                        successResponse.read(__iprot);
                    }
                    else {
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (__field.type == TType.STRUCT) {
                        userException = new com.evernote.edam.error.ContentDecodeException();
                        userException.read(__iprot);
                    }
                    else {
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (__field.type == TType.STRUCT) {
                        systemException = new com.evernote.edam.error.EdamNotFoundException();
                        systemException.read(__iprot);
                    }
                    else {
                        // Skipping the mistyped value consumes it entirely, so the following
                        // header is read from the right position.
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Any id outside 1 to 3, including 0, is skipped in full.
                    TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
            }

        }
    }
}
