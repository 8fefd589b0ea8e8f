/*
 * Decodes the reply to a sendMessageToThread call into three STRUCT fields at ids 1 to 3. read
 * loops over field headers until STOP, builds the matching object for each known id and lets it
 * read its own bytes. Anything else is skipped: an unlisted id, including 0, or a listed id with a
 * non-STRUCT type. A field that never arrives stays null, so after read, the non-null fields show
 * what the peer sent.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class SendMessageToThreadResult
{

    com.evernote.edam.error.AppFeedbackInfo successResponse;
    com.evernote.edam.error.ContentDecodeException userException;
    com.evernote.edam.error.EdamNotFoundException systemException;

    /**
     * The client parameter is ignored; every field starts null.
     */
    SendMessageToThreadResult(MessageStoreClient client)
    {
    }

    public void read(TProtocol __iprot) throws TException
    {
        TField __field = null;
        __iprot.readStructBegin();
        while (true) {
            __field = __iprot.readFieldBegin();
            // The STOP header is the only exit, so a field list is consumed in full even when none
            // of its ids match.
            if (__field.type == TType.STOP) {
                break;
            }

            switch (__field.id) {
                case 1:
                    if (__field.type == TType.STRUCT) {
                        successResponse = new com.evernote.edam.error.AppFeedbackInfo();
                        successResponse.read(__iprot);
                    }
                    else {
                        // A mismatched type for id 1 is skipped whole, leaving successResponse
                        // null, rather than failing the read.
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
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 1 to 3 are discarded with their full nested content, so the stream
                // stays aligned for the next header.
                default:
                    TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
            }

        }
    }

}
