/*
 * Serializes the one argument of a cross-promotion-info call, an authentication token, into Thrift
 * binary form. The constructor stores the token, and write emits it as string field 1 followed by
 * the stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetCrossPromotionInfoArgs {
    private static final TField authenticationTokenFieldDesc;
    private static final TStruct structDesc;
    private String authenticationToken;

    static {
        TStruct tStruct = new TStruct("getCrossPromotionInfo_args");
        structDesc = tStruct;
        authenticationTokenFieldDesc = new TField("authenticationToken", (byte) 11, (short) 1);
    }

    public GetCrossPromotionInfoArgs(String str) {
        this.authenticationToken = str;
    }

    /**
     * Works only on a TBinaryProtocol, because the cast throws ClassCastException otherwise; a
     * null protocol ends in NullPointerException. A null token writes just the stop byte.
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
        // field stop
        tProtocolWriter.writeByte((byte) 0);
    }
}
