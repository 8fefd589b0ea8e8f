/*
 * Serializes the single argument of a long-session authentication call into Thrift binary form.
 * The constructor stores the request, and write emits it as struct field 1 followed by the stop
 * byte.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class AuthenticateLongSessionArgs {
    private static final TField authParamsFieldDesc;
    private static final TStruct structDesc;
    private com.evernote.api.userstore.AuthenticationRequest authParams;

    static {
        TStruct tStruct = new TStruct("authenticateLongSessionV2_args");
        structDesc = tStruct;
        authParamsFieldDesc = new TField("authParams", (byte) 12, (short) 1);
    }

    public AuthenticateLongSessionArgs(com.evernote.api.userstore.AuthenticationRequest shape) {
        this.authParams = shape;
    }

    /**
     * Needs a TBinaryProtocol: any other protocol fails the cast with ClassCastException, and a
     * null one ends in NullPointerException. A null request writes only the stop byte, which gives
     * an empty struct.
     */
    public void write(TProtocol tProtocol) throws TException {
        TBinaryProtocol tProtocolWriter = (TBinaryProtocol) tProtocol;
        if (tProtocolWriter == null) {
            throw null;
        }
        if (this.authParams != null) {
            tProtocol.writeFieldBegin(authParamsFieldDesc);
            this.authParams.write(tProtocol);
        }
        // field stop
        tProtocolWriter.writeByte((byte) 0);
    }
}
