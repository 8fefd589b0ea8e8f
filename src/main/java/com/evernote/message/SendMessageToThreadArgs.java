/*
 * Holds the two arguments of a sendMessageToThread call and encodes them onto a binary Thrift
 * protocol. write emits the token as field 1 and the Message as field 2, each only when non-null,
 * and lets the Message write its own nested fields. A zero byte then closes the field list.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class SendMessageToThreadArgs
{

    private static final TStruct SEND_MESSAGE_TO_THREAD_ARGS_DESC = new TStruct("sendMessageToThread_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField MESSAGE_DESC = new TField("message", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private Message message;

    public SendMessageToThreadArgs(String authenticationToken, Message message)
    {
        this.authenticationToken = authenticationToken;
        this.message = message;
    }

    public void write(TProtocol oprot) throws TException
    {
        // The cast makes any protocol other than TBinaryProtocol fail with ClassCastException
        // before anything is written.
        TBinaryProtocol __oprot = (TBinaryProtocol) oprot;
        if (__oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
                oprot.writeString(this.authenticationToken);
            }

            // With a null message, only field 1 and the stop byte go out.
            if (this.message != null) {
                oprot.writeFieldBegin(MESSAGE_DESC);
                this.message.write(oprot);
            }

            // field stop marker
            __oprot.writeByte((byte) 0);
        }
        else {
            // Only a null protocol reaches this branch, and throwing null raises a
            // NullPointerException.
            throw null;
        }
    }

}
