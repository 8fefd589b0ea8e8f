/*
 * Serialises the single argument of a getMessageInvitation call as string field 1, followed by a
 * stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetMessageInvitationArgs  {
    private static final TStruct structDesc = new TStruct("getMessageInvitation_args");

    private static final TField messageInvitationIdField = new TField("messageInvitationId", (byte) 11, (short) 1);

    public GetMessageInvitationArgs(String messageInvitationId) {
        this.messageInvitationId = messageInvitationId;
    }

    private String messageInvitationId;


    /**
     * A null id writes only the stop byte, so the call goes out with no argument at all.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.messageInvitationId != null) {
            oprot.writeFieldBegin(messageInvitationIdField);
            oprot.writeString(this.messageInvitationId);
        }
        // field stop
        oprot.writeByte((byte) 0);
    }
}
