/*
 * Encodes the argument struct for a call that takes only an authentication token, written as
 * string field 1 and followed by a STOP byte.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class RefreshAuthenticationArgs {
    private static final TStruct STRUCT_DESC = new TStruct("refreshAuthentication_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;

    public RefreshAuthenticationArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * The protocol must be a non-null TBinaryProtocol; a null token produces a struct holding just
     * the STOP byte.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((TBinaryProtocol) tProtocol) == null) {
            throw null;
        }
        // Absence is expressed by leaving the field out, since Thrift has no encoding for a null
        // string.
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
