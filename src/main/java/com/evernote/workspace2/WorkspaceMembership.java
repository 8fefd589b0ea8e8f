/*
 * Carries a workspace membership of three optional fields (shared membership data, a workspace
 * GUID string and a privilege level) and reads and writes it over a Thrift protocol. A field is
 * present only when its reference is non-null, and equals, write and the isSet methods all rely on
 * that test. read decodes field headers until a STOP marker and skips any id or wire type it does
 * not expect. write emits just the present fields in id order and ends with a STOP byte.
 */
package com.evernote.workspace2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.invitation.MembershipCommon;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class WorkspaceMembership implements Serializable {

  private static final TStruct structDesc = new TStruct("WorkspaceMembership");

  private static final TField commonDesc = new TField("common", TType.STRUCT, (short) 1);

  private MembershipCommon common;

  private static final TField workspaceGuidDesc = new TField("workspaceGuid", TType.STRING, (short) 2);

  private String workspaceGuid;

  private static final TField privilegeDesc = new TField("privilege", TType.I32, (short) 3);

  private WorkspacePrivilege privilege;

  /**
   * A field set on one side only makes the result false, while fields unset on both sides are
   * ignored, so two empty memberships are equal.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof WorkspaceMembership)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    WorkspaceMembership that2 = (WorkspaceMembership) that;
    boolean this_present_common = isSetCommon();
    boolean that_present_common = that2.isSetCommon();
    if ((this_present_common || that_present_common)) {
      if (!(this_present_common && that_present_common)) {
        return false;
      }
      if (!common.equals(that2.common)) {
        return false;
      }
    }
    boolean this_present_workspaceGuid = isSetWorkspaceGuid();
    boolean that_present_workspaceGuid = that2.isSetWorkspaceGuid();
    if ((this_present_workspaceGuid || that_present_workspaceGuid)) {
      if (!(this_present_workspaceGuid && that_present_workspaceGuid)) {
        return false;
      }
      if (!workspaceGuid.equals(that2.workspaceGuid)) {
        return false;
      }
    }
    boolean this_present_privilege = isSetPrivilege();
    boolean that_present_privilege = that2.isSetPrivilege();
    if ((this_present_privilege || that_present_privilege)) {
      if (!(this_present_privilege && that_present_privilege)) {
        return false;
      }
      if (!privilege.equals(that2.privilege)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The same constant for every instance keeps hashing consistent with equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public MembershipCommon getCommon() {
    return this.common;
  }

  public WorkspacePrivilege getPrivilege() {
    return this.privilege;
  }

  public String getWorkspaceGuid() {
    return this.workspaceGuid;
  }

  public boolean isSetCommon() {
    return this.common != null;
  }

  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public boolean isSetWorkspaceGuid() {
    return this.workspaceGuid != null;
  }

  /**
   * Fields missing from the stream keep their earlier values, so reading into a reused object can
   * mix old and new data. A known id arriving with an unexpected wire type is skipped rather than
   * rejected.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    for (;;) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.STRUCT) {
            MembershipCommon membershipCommon = new MembershipCommon();
            // Assigned before the nested read runs, so a failure inside it leaves a partly filled
            // MembershipCommon in place.
            this.common = membershipCommon;
            membershipCommon.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.workspaceGuid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // If findByValue yields null for the incoming number, isSetPrivilege then reports the
            // field as absent.
            WorkspacePrivilege workspacePrivilege = WorkspacePrivilege.findByValue(iprot.readI32());
            this.privilege = workspacePrivilege;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  public void setCommon(MembershipCommon membershipCommon) {
    this.common = membershipCommon;
  }

  /**
   * Only false has an effect: it nulls the field so write omits it. Marking it present needs
   * setCommon with a value.
   */
  public void setCommonIsSet(boolean value) {
    if (!value) {
      this.common = null;
    }
  }

  public void setPrivilege(WorkspacePrivilege workspacePrivilege) {
    this.privilege = workspacePrivilege;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public void setWorkspaceGuid(String workspaceGuid) {
    this.workspaceGuid = workspaceGuid;
  }

  public void setWorkspaceGuidIsSet(boolean value) {
    if (!value) {
      this.workspaceGuid = null;
    }
  }

  /**
   * Throws ClassCastException unless given a TBinaryProtocol, whose writeByte emits the closing
   * STOP.
   */
  public void write(TProtocol tProtocol) throws TException {
    TBinaryProtocol tProtocolWriter = (TBinaryProtocol) tProtocol;
    if (tProtocolWriter == null) {
      throw null;
    }
    if (isSetCommon()) {
      tProtocol.writeFieldBegin(commonDesc);
      this.common.write(tProtocol);
    }
    if (isSetWorkspaceGuid()) {
      tProtocol.writeFieldBegin(workspaceGuidDesc);
      tProtocol.writeString(this.workspaceGuid);
    }
    if (isSetPrivilege()) {
      tProtocol.writeFieldBegin(privilegeDesc);
      // The enum travels as its numeric value, which read maps back through findByValue.
      tProtocol.writeI32(this.privilege.getValue());
    }
    tProtocolWriter.writeByte(TType.STOP);
  }
}
