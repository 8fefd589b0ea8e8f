/*
 * Serializes a lone authentication token as string field 1 of a Thrift struct, closed by a zero
 * stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class GetUserCardScanningEndDateArgs {
    private static final TStruct structDesc = new TStruct("getUserCardScanningEndDate_args");
    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;

    public GetUserCardScanningEndDateArgs(String authenticationToken2) {
        this.authenticationToken = authenticationToken2;
    }

    /**
     * Writes field 1 only when the token is non-null, so a null token yields a struct made of just
     * the zero stop byte. A null protocol throws a NullPointerException.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(authenticationTokenField);
                oprot.writeString(this.authenticationToken);
            }
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        throw null;
    }
}
