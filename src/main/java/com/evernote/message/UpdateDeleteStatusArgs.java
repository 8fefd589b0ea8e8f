/*
 * Holds the token and the two long identifiers for an updateDeleteStatus call and writes them onto
 * a binary Thrift protocol. The token is written as field 1 only when non-null. threadId and
 * messageId are always written as I64 fields 2 and 3, then a zero byte ends the list.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class UpdateDeleteStatusArgs
{

    private static final TStruct UPDATE_DELETE_STATUS_ARGS_DESC = new TStruct("updateDeleteStatus_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField THREAD_ID_DESC = new TField("threadId", TType.I64, (short) 2);
    private static final TField MESSAGE_ID_DESC = new TField("messageId", TType.I64, (short) 3);
    private String authenticationToken;
    private long threadId;
    private long messageId;

    public UpdateDeleteStatusArgs(String authenticationToken, long threadId, long messageId)
    {
        this.authenticationToken = authenticationToken;
        this.threadId = threadId;
        this.messageId = messageId;
    }

    public void write(TProtocol oprot) throws TException
    {
        // Any protocol other than TBinaryProtocol fails this cast with ClassCastException.
        TBinaryProtocol __oprot = (TBinaryProtocol) oprot;
        if (__oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
                oprot.writeString(this.authenticationToken);
            }

            // Both ids are written unconditionally; for threadId 42 and messageId 7, the stream
            // carries field 2 = 42 and field 3 = 7, and zeros would be sent the same way.
            oprot.writeFieldBegin(THREAD_ID_DESC);
            oprot.writeI64(this.threadId);
            oprot.writeFieldBegin(MESSAGE_ID_DESC);
            oprot.writeI64(this.messageId);
            // field stop marker
            __oprot.writeByte((byte) 0);
        }
        else {
            // Reached only for a null protocol, where throw null raises a NullPointerException.
            throw null;
        }
    }
}
