/*
 * Serializes the one argument of buildAuthenticationResultByAuthToken as a struct; the token is
 * final, so repeated write calls send the same field.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/** Arguments of buildAuthenticationResultByAuthToken, string fields numbered from 1; a null field is left off the wire. */
class BuildAuthenticationResultByAuthTokenArgs {
    private static final TStruct STRUCT_DESC = new TStruct("buildAuthenticationResultByAuthToken_args");
    /**
     * Field id 1 with type byte 11, the string code that write pairs with writeString.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private final String authenticationToken;

    BuildAuthenticationResultByAuthTokenArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // When the token is null the field is skipped and the struct carries only its stop marker.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
