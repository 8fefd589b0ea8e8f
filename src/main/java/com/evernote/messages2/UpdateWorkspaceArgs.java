/*
 * Carries a token and a Workspace for an update call and writes them as Thrift field 1 (string)
 * and field 2 (struct), each only when non-null. A zero stop byte follows, and the workspace body
 * comes from its own write method.
 */
package com.evernote.messages2;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.TException;
import com.evernote.workspace2.Workspace;

class UpdateWorkspaceArgs {
    private static final TStruct STRUCT_DESC = new TStruct("updateWorkspace_args");
    private static final TField AUTHENTICATION_TOKEN_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private String authenticationToken;
    private Workspace workspace;
    private static final TField WORKSPACE_DESC = new TField("workspace", (byte) 12, (short) 2);

    public UpdateWorkspaceArgs(
            String authenticationToken, Workspace workspace // ParamCount:2
    ) {
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }

    public void write(TProtocol oprot) throws TException {
        // A null protocol ends here in a NullPointerException, since throw null throws one.
        if (oprot == null) throw null;

        // A null token leaves field 1 out entirely, so a reader sees it as absent.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_DESC);
            oprot.writeString(this.authenticationToken);
        }


        // The outer stop byte below closes this struct only if workspace.write ends its own nested
        // struct first; that byte also needs oprot to be a TBinaryProtocol.
        if (this.workspace != null) {
            oprot.writeFieldBegin(WORKSPACE_DESC);
            this.workspace.write(oprot);
        }

        // end-of-fields marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
