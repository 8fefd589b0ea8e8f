/*
 * Holds a workspace invitation of four optional fields (shared invitation data, a workspace GUID
 * string, a privilege level and a contact) and moves it to and from a Thrift protocol stream. A
 * field counts as present exactly when its reference is non-null, so the isSet, setIsSet, equals
 * and write methods all come down to null checks. read fills fields from whatever ids arrive until
 * a STOP marker. write emits only the non-null fields, in id order, followed by a STOP byte.
 */
package com.evernote.workspace2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.account.Contact;
import com.evernote.invitation.InvitationCommon;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class WorkspaceInvitation implements Serializable {

  private static final TStruct structDesc = new TStruct("WorkspaceInvitation");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. write sends the
   * descriptor ahead of the value, and read recognises a field by the same id and type, so
   * changing either here stops data written earlier from being read back into that field.
   */
  private static final TField commonDesc = new TField("common", TType.STRUCT, (short) 1);

  private InvitationCommon common;

  private static final TField workspaceGuidDesc = new TField("workspaceGuid", TType.STRING, (short) 2);

  private String workspaceGuid;

  private static final TField privilegeDesc = new TField("privilege", TType.I32, (short) 3);

  private WorkspacePrivilege privilege;

  private static final TField contactDesc = new TField("contact", TType.STRUCT, (short) 4);

  private Contact contact;

  /**
   * Two invitations are equal when each field is either absent in both or present in both with
   * equal values. A field present on only one side makes them unequal. Nested common and contact
   * compare through their own equals.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof WorkspaceInvitation)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    WorkspaceInvitation that2 = (WorkspaceInvitation) that;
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
    boolean this_present_contact = isSetContact();
    boolean that_present_contact = that2.isSetContact();
    if ((this_present_contact || that_present_contact)) {
      if (!(this_present_contact && that_present_contact)) {
        return false;
      }
      if (!contact.equals(that2.contact)) {
        return false;
      }
    }
    return true;
  }

  /**
   * One constant for every instance stays consistent with equals, since equal invitations always
   * share it.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public InvitationCommon getCommon() {
    return this.common;
  }

  public Contact getContact() {
    return this.contact;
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

  public boolean isSetContact() {
    return this.contact != null;
  }

  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public boolean isSetWorkspaceGuid() {
    return this.workspaceGuid != null;
  }

  /**
   * Reads field headers until a STOP type arrives. A known id with the expected wire type is
   * decoded into its field, while an unknown id, or a known id with another type, is passed over
   * with TProtocolUtil.skip so the stream stays aligned. Fields absent from the stream keep
   * whatever value they held before the call.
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
            InvitationCommon invitationCommon = new InvitationCommon();
            // The new struct is stored before its contents are read, so if the nested read throws,
            // common is left holding a partly filled object.
            this.common = invitationCommon;
            invitationCommon.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            String str = iprot.readString();
            this.workspaceGuid = str;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // The raw int is mapped to an enum constant; if findByValue gives null for it,
            // isSetPrivilege reports the field as absent.
            WorkspacePrivilege workspacePrivilege = WorkspacePrivilege.findByValue(iprot.readI32());
            this.privilege = workspacePrivilege;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4:
          if (field.type == TType.STRUCT) {
            Contact contact = new Contact();
            this.contact = contact;
            contact.read(iprot);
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

  public void setCommon(InvitationCommon invitationCommon) {
    this.common = invitationCommon;
  }

  /**
   * Presence is nullness here, so false clears the field and true changes nothing; to mark it
   * present, call setCommon with a value.
   */
  public void setCommonIsSet(boolean value) {
    if (!value) {
      this.common = null;
    }
  }

  public void setContact(Contact contact) {
    this.contact = contact;
  }

  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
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
   * The argument must be a TBinaryProtocol, since the cast throws ClassCastException for any other
   * implementation and the closing STOP goes through its writeByte.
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
      tProtocol.writeI32(this.privilege.getValue());
    }
    if (isSetContact()) {
      tProtocol.writeFieldBegin(contactDesc);
      this.contact.write(tProtocol);
    }
    // This terminating STOP byte is what read's loop waits for; without it a reader would keep
    // treating the bytes that follow as field headers.
    tProtocolWriter.writeByte(TType.STOP);
  }
}
