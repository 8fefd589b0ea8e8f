/*
 * Decodes the updateReadStatus reply: an optional I64 at id 0 into messageId, plus STRUCT fields
 * at ids 1 to 3. messageId is a primitive that reads as 0 when absent. So read sets slot 0 of a
 * one-slot boolean array when id 0 arrives, and _Isset0 exposes that flag, separating a sent 0
 * from a missing value. Struct fields stay null when absent, and unknown or mistyped fields are
 * skipped.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class UpdateReadStatusResult
{

    /**
     * Stays 0 unless an I64 field 0 is read, so pair it with _Isset0.
     */
    long messageId;
    com.evernote.edam.error.AppFeedbackInfo successResponse;
    com.evernote.edam.error.ContentDecodeException userException;
    com.evernote.edam.error.EdamNotFoundException systemException;
    /**
     * Only an I64 id 0 sets slot 0, and read never clears it, so reusing the object keeps an
     * earlier true.
     */
    private boolean __isset_bit_vector[] = new boolean[1];

    UpdateReadStatusResult(MessageStoreClient client)
    {
    }

    /**
     * For a reply with only id 2, messageId stays 0 and this returns false.
     */
    boolean _Isset0()
    {
        return this.__isset_bit_vector[0];
    }

    public void read(TProtocol __iprot)
            throws TException
    {
        TField __field = null;
        __iprot.readStructBegin();
        while (true) {
            __field = __iprot.readFieldBegin();
            if (__field.type == TType.STOP) {
                break;
            }

            switch (__field.id) {
                case 0:
                    if (__field.type == TType.I64) {
                        // A repeated id 0 overwrites messageId, and the flag remains true.
                        messageId = __iprot.readI64();
                        __isset_bit_vector[0] = true;
                    }
                    else {
                        // An id 0 with another type is skipped, leaving messageId and its flag as
                        // they were.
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
                default:
                    // Unknown ids are skipped whole, keeping the stream aligned for the next
                    // header.
                    TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
            }

        }
    }
}
