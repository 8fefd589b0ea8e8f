/*
 * Encodes the arguments of a verifyOnetimePassword call: an authentication token as string field 1
 * and a one-time-password parameter struct as field 2, writing only the non-null ones and ending
 * with a stop byte.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;

class VerifyOnetimePasswordArgs {

    private static final TStruct structDesc = new TStruct("verifyOnetimePassword_args");

    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);

    private static final TField paraField = new TField("para", (byte) 12, (short) 2);

    private String authenticationToken;

    private com.evernote.service.auth.OneTimePasswordParam para;

    public VerifyOnetimePasswordArgs(String authenticationToken, com.evernote.service.auth.OneTimePasswordParam para) {
        this.authenticationToken = authenticationToken;
        this.para = para;
    }

    public void write(TProtocol oprot) throws TException {
        TBinaryProtocol writer = (TBinaryProtocol) oprot;
        // A null protocol passes the cast and throws NullPointerException here.
        if (writer == null) throw null;
        if (authenticationToken != null) {
            writer.writeFieldBegin(authenticationTokenField);
            writer.writeString(authenticationToken);
        }

        if (para != null) {
            writer.writeFieldBegin(paraField);
            // The parameter struct serializes itself through the same writer, so its output lands
            // between this field header and the stop byte below.
            para.write(writer);
        }

        writer.writeByte((byte) 0);
    }

}
