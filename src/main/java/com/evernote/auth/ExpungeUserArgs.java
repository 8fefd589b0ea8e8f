/*
 * Encodes the argument struct for a call that takes an authentication token as string field 1 and
 * an ExpungeUserParam as struct field 2. Write emits each field only when it is non-null, in id
 * order, and ends the struct with a STOP byte. Both values are fixed at construction.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class ExpungeUserArgs {
    private static final TStruct STRUCT_DESC = new TStruct("expungeUser_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField PARA_FIELD_DESC = new TField("para", (byte) 12, (short) 2);
    private String authenticationToken;
    private ExpungeUserParam para;

    public ExpungeUserArgs(String authenticationToken, ExpungeUserParam expungeUserParam) {
        this.authenticationToken = authenticationToken;
        this.para = expungeUserParam;
    }

    /**
     * Needs a non-null TBinaryProtocol; the final zero byte is the STOP marker that tells a reader
     * the struct is over.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (((TBinaryProtocol) tProtocol) == null) {
            throw null;
        }
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
        }
        // Only the field header is written here, and ExpungeUserParam.write supplies the nested
        // struct's contents.
        if (this.para != null) {
            tProtocol.writeFieldBegin(PARA_FIELD_DESC);
            this.para.write(tProtocol);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
