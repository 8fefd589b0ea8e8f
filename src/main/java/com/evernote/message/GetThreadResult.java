/*
 * Decodes the reply to a getThread call from a Thrift protocol into four package-visible fields.
 * read walks the struct one field header at a time until the STOP marker. For each recognised id
 * whose wire type is STRUCT, it builds a fresh object and hands the protocol to that object's own
 * read, which consumes the nested bytes. Any field that never arrives stays null, so a non-null
 * field shows which part of the reply was sent.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Reply holder for getThread; field 0 carries the thread as Message, ids 1 to 3 carry the other
 * results.
 */
@SuppressWarnings("all")
class GetThreadResult
{

    com.evernote.edam.error.AppFeedbackInfo successResponse;
    com.evernote.edam.error.ContentDecodeException userException;
    com.evernote.edam.error.EdamNotFoundException systemException;
    Message threadPayload;

    /**
     * The client argument is not stored, so a new instance has all four fields null until read
     * fills them.
     */
    GetThreadResult(MessageStoreClient client)
    {
    }

    public void read(TProtocol __iprot) throws TException
    {
        TField __field = null;
        __iprot.readStructBegin();
        // Each pass reads one field header and then that field's whole value, leaving the stream
        // at the next header; only a STOP header ends the loop.
        while (true) {
            __field = __iprot.readFieldBegin();
            if (__field.type == TType.STOP) {
                break;
            }

            switch (__field.id) {
                case 0:
                    if (__field.type == TType.STRUCT) {
                        // A repeated id 0 replaces the earlier Message with a new one, so the last
                        // occurrence wins.
                        threadPayload = new Message();
                        threadPayload.read(__iprot);
                    }
                    else {
                        // A wrong wire type is skipped rather than rejected, so this field stays
                        // null and the rest of the struct still parses; Integer.MAX_VALUE is
                        // passed as the skip depth limit.
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (__field.type == TType.STRUCT) {
                        successResponse = new com.evernote.edam.error.AppFeedbackInfo();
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
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids such as 4 are skipped whole and leave all four fields untouched.
                default:
                    TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
            }

        }
    }
}
