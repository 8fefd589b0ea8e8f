/*
 * Serializes a token and a workspace as fields 1 and 2 of a Thrift struct. Each non-null value
 * follows its field header, then a zero byte ends the struct.
 */
package com.evernote.messages2;

import com.evernote.workspace2.Workspace;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

class CreateWorkspaceArgs {
    private String authenticationToken;
    private Workspace workspace;

    private static final TStruct structDesc = new TStruct("createWorkspace_args");

    private static final TField authenticationTokenField = new TField("authenticationToken", (byte) 11, (short) 1);

    private static final TField workspaceField = new TField("workspace", (byte) 12, (short) 2);

    public CreateWorkspaceArgs(String authenticationToken, Workspace workspace) {
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }

    /**
     * Type 11 marks the token as a string and type 12 marks the workspace as a nested struct,
     * which writes its own contents. oprot must be a TBinaryProtocol for the final cast, and a
     * null argument is simply not written.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot != null) {
            if (this.authenticationToken != null) {
                oprot.writeFieldBegin(authenticationTokenField);
                oprot.writeString(this.authenticationToken);
            }
            if (this.workspace != null) {
                oprot.writeFieldBegin(workspaceField);
                this.workspace.write(oprot);
            }
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        throw null;
    }
}
