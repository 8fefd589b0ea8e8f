/*
 * Decodes the updateParticipants reply into four STRUCT fields: an UpdateParticipantsResult at id
 * 0, and the objects at ids 1, 2 and 4. read iterates field headers until STOP and builds each
 * matching object, which then reads its own nested bytes. Id 3 has no case here, so it falls to
 * the default skip like any other unknown id. A field that is absent or sent with the wrong type
 * stays null.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class UpdateParticipantsReply
{

    /**
     * Filled from id 0; null when the reply carries no id 0 struct.
     */
    UpdateParticipantsResult updateResult;
    com.evernote.edam.error.AppFeedbackInfo successResponse;
    com.evernote.edam.error.ContentDecodeException userException;
    com.evernote.service.types.SearchCursor participantException;

    /**
     * The client argument is unused, so every field starts null.
     */
    UpdateParticipantsReply(MessageStoreClient client)
    {
    }

    public void read(TProtocol __iprot) throws TException
    {
        TField __field = null;
        __iprot.readStructBegin();
        while (true) {
            __field = __iprot.readFieldBegin();
            // STOP is the only way out, so every field header in the struct is consumed.
            if (__field.type == TType.STOP) {
                break;
            }

            switch (__field.id) {
                case 0:
                    if (__field.type == TType.STRUCT) {
                        updateResult = new UpdateParticipantsResult();
                        // A second id 0 would replace this object with a newly read one.
                        updateResult.read(__iprot);
                    }
                    else {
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
                // The SearchCursor is read from id 4, not id 3; the numbering jumps.
                case 4:
                    if (__field.type == TType.STRUCT) {
                        participantException = new com.evernote.service.types.SearchCursor();
                        participantException.read(__iprot);
                    }
                    else {
                        TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids such as 3 or 5 are discarded with their full nested content.
                    TProtocolUtil.skip(__iprot, __field.type, Integer.MAX_VALUE);
            }

        }
    }

}
