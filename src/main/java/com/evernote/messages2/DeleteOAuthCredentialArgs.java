/*
 * Holds the token and 16-bit service id for a delete-credential call and writes them onto a binary
 * Thrift protocol. The token goes out as string field 1, the service id as field 2, and a zero
 * stop byte ends them.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;

class DeleteOAuthCredentialArgs {
    private static final TStruct STRUCT_DESC = new TStruct("deleteOAuthCredential_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;
    private short serviceId;
    private static final TField SERVICE_ID_DESC = new TField("serviceId", (byte) 6, (short) 2);

    public DeleteOAuthCredentialArgs(
            String authenticationToken, short serviceId // ParamCount:2
    ) {
        this.authenticationToken = authenticationToken;
        this.serviceId = serviceId;
    }

    public void write(TProtocol oprot) throws TException {
        // A null protocol ends here in a NullPointerException, since throw null throws one.
        if (oprot == null) throw null;

        // A null token drops both its header and value, while the service id field is written on
        // every call; the closing byte needs oprot to be a TBinaryProtocol.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
            oprot.writeString(this.authenticationToken);
        }


        oprot.writeFieldBegin(SERVICE_ID_DESC);
        oprot.writeI16(this.serviceId);

        // end-of-fields marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
