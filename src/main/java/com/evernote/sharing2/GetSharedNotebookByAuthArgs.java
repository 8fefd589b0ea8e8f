/*
 * Serializes the single authentication-token argument of a getSharedNotebookByAuth call as string
 * field 1, then a stop byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetSharedNotebookByAuthArgs {
    private static final TStruct structDesc = new TStruct("getSharedNotebookByAuth_args");
    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public GetSharedNotebookByAuthArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * A null token writes nothing but the stop byte, so the receiver sees the argument as absent.
     * The instance holds no other state and can be written more than once.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenDesc);
            oprot.writeString(this.authenticationToken);
        }
        // field stop marker
        oprot.writeByte(TType.STOP);
    }
}
