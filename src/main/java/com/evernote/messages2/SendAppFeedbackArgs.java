/*
 * Serializes the two arguments of a send-feedback call into Thrift binary form: a token as string
 * field 1 and an AppFeedback as struct field 2.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class SendAppFeedbackArgs {
    private static final TField appFeedbackFieldDesc;
    private static final TField authenticationTokenFieldDesc;
    private static final TStruct structDesc;
    private AppFeedback appFeedback;
    private String authenticationToken;

    static {
        TStruct tStruct = new TStruct("sendAppFeedback_args");
        structDesc = tStruct;
        authenticationTokenFieldDesc = new TField("authenticationToken", (byte) 11, (short) 1);
        appFeedbackFieldDesc = new TField("appFeedback", (byte) 12, (short) 2);
    }

    public SendAppFeedbackArgs(String authenticationToken, AppFeedback appFeedback) {
        this.authenticationToken = authenticationToken;
        this.appFeedback = appFeedback;
    }

    /**
     * Writes the token, then the feedback, each only when non-null, then the stop byte; with both
     * null the output is a single 0 byte. The nested AppFeedback writes only its set fields plus
     * its own stop byte. Other protocols fail the cast to TBinaryProtocol, and a null protocol
     * throws NullPointerException.
     */
    public void write(TProtocol tProtocol) throws TException {
        TBinaryProtocol tProtocolWriter = (TBinaryProtocol) tProtocol;
        if (tProtocolWriter == null) {
            throw null;
        }
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(authenticationTokenFieldDesc);
            tProtocol.writeString(this.authenticationToken);
        }
        if (this.appFeedback != null) {
            tProtocol.writeFieldBegin(appFeedbackFieldDesc);
            this.appFeedback.write(tProtocol);
        }
        // field stop
        tProtocolWriter.writeByte((byte) 0);
    }
}
