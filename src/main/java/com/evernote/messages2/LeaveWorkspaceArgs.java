/*
 * Holds the token and workspace GUID for a leaveWorkspace call and writes them as Thrift string
 * fields 1 and 2. Whichever value is null is skipped, and the body ends with the stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.TException;

class LeaveWorkspaceArgs {
  private static final TStruct STRUCT_DESC = new TStruct("leaveWorkspace_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte)11, (short)1);
  private static final TField WORKSPACE_GUID_FIELD = new TField("workspaceGuid", (byte)11, (short)2);
  private String authenticationToken;
  private String workspaceGuid;

  public LeaveWorkspaceArgs(String authenticationToken, String workspaceGuid) {
    this.authenticationToken = authenticationToken;
    this.workspaceGuid = workspaceGuid;
  }

  /**
   * With both arguments null, only the single 0 stop byte is written. The cast at the end requires
   * oprot to be a TBinaryProtocol.
   */
  public void write(TProtocol oprot) throws TException {
    if(this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }

    if(this.workspaceGuid != null) {
      oprot.writeFieldBegin(WORKSPACE_GUID_FIELD);
      oprot.writeString(this.workspaceGuid);
    }

    // field stop marker
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
