/*
 * Holds six optional yes-or-no restrictions on a workspace and moves them to and from a Thrift
 * protocol stream. Primitive booleans cannot be null, so a six-slot presence array records which
 * flags were actually set; each flag's setter, read branch and isSet method share one slot. read
 * fills flags from ids 1, 3, 6, 7, 8 and 9 and skips anything else. write emits only the set
 * flags, each as one byte, and then a STOP byte. equals compares presence first and values second.
 */
package com.evernote.workspace2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class WorkspaceRestrictions implements Serializable {

  private static final TStruct structDesc = new TStruct("WorkspaceRestrictions");

  private static final TField noUpdateNameDesc = new TField("noUpdateName", TType.BOOL, (short) 1);

  private boolean noUpdateName;

  /**
   * Field ids jump from 1 to 3 and then to 6; ids 2, 4 and 5 have no field here, and read skips
   * them.
   */
  private static final TField noCreateNotebooksDesc = new TField("noCreateNotebooks", TType.BOOL, (short) 3);

  private boolean noCreateNotebooks;

  private static final TField noManageSharesDesc = new TField("noManageShares", TType.BOOL, (short) 6);

  private boolean noManageShares;

  private static final TField noCanMoveNotebookDesc = new TField("noCanMoveNotebook", TType.BOOL, (short) 7);

  private boolean noCanMoveNotebook;

  private static final TField noUpdateTypeDesc = new TField("noUpdateType", TType.BOOL, (short) 8);

  private boolean noUpdateType;

  private static final TField noUpdateDescriptionDesc = new TField("noUpdateDescription", TType.BOOL, (short) 9);

  private boolean noUpdateDescription;

  /**
   * Slot order follows declaration, not wire id: noUpdateName 0, noCreateNotebooks 1,
   * noManageShares 2, noCanMoveNotebook 3, noUpdateType 4, noUpdateDescription 5. For example,
   * noCreateNotebooks has wire id 3 but lives in slot 1. A new flag needs its own slot, and the
   * array length has to grow with it.
   */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * A flag's value matters only when both sides have it set; an unset flag is ignored even if its
   * stored boolean differs. For example, an object that held true for noUpdateName and was then
   * cleared with setNoUpdateNameIsSet(false) still equals a fresh object.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof WorkspaceRestrictions)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    WorkspaceRestrictions that2 = (WorkspaceRestrictions) that;
    boolean this_present_noUpdateName = isSetNoUpdateName();
    boolean that_present_noUpdateName = that2.isSetNoUpdateName();
    if ((this_present_noUpdateName || that_present_noUpdateName)) {
      if (!(this_present_noUpdateName && that_present_noUpdateName)) {
        return false;
      }
      if (noUpdateName != that2.noUpdateName) {
        return false;
      }
    }
    boolean this_present_noCreateNotebooks = isSetNoCreateNotebooks();
    boolean that_present_noCreateNotebooks = that2.isSetNoCreateNotebooks();
    if ((this_present_noCreateNotebooks || that_present_noCreateNotebooks)) {
      if (!(this_present_noCreateNotebooks && that_present_noCreateNotebooks)) {
        return false;
      }
      if (noCreateNotebooks != that2.noCreateNotebooks) {
        return false;
      }
    }
    boolean this_present_noManageShares = isSetNoManageShares();
    boolean that_present_noManageShares = that2.isSetNoManageShares();
    if ((this_present_noManageShares || that_present_noManageShares)) {
      if (!(this_present_noManageShares && that_present_noManageShares)) {
        return false;
      }
      if (noManageShares != that2.noManageShares) {
        return false;
      }
    }
    boolean this_present_noCanMoveNotebook = isSetNoCanMoveNotebook();
    boolean that_present_noCanMoveNotebook = that2.isSetNoCanMoveNotebook();
    if ((this_present_noCanMoveNotebook || that_present_noCanMoveNotebook)) {
      if (!(this_present_noCanMoveNotebook && that_present_noCanMoveNotebook)) {
        return false;
      }
      if (noCanMoveNotebook != that2.noCanMoveNotebook) {
        return false;
      }
    }
    boolean this_present_noUpdateType = isSetNoUpdateType();
    boolean that_present_noUpdateType = that2.isSetNoUpdateType();
    if ((this_present_noUpdateType || that_present_noUpdateType)) {
      if (!(this_present_noUpdateType && that_present_noUpdateType)) {
        return false;
      }
      if (noUpdateType != that2.noUpdateType) {
        return false;
      }
    }
    boolean this_present_noUpdateDescription = isSetNoUpdateDescription();
    boolean that_present_noUpdateDescription = that2.isSetNoUpdateDescription();
    if ((this_present_noUpdateDescription || that_present_noUpdateDescription)) {
      if (!(this_present_noUpdateDescription && that_present_noUpdateDescription)) {
        return false;
      }
      if (noUpdateDescription != that2.noUpdateDescription) {
        return false;
      }
    }
    return true;
  }

  /**
   * A single constant for all instances, which stays consistent with equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Returns the stored boolean whether or not the flag is set. It is false unless a value was
   * assigned earlier, so call isSetNoCanMoveNotebook to tell an explicit false from an absent
   * flag.
   */
  public boolean isNoCanMoveNotebook() {
    return this.noCanMoveNotebook;
  }

  public boolean isNoCreateNotebooks() {
    return this.noCreateNotebooks;
  }

  public boolean isNoManageShares() {
    return this.noManageShares;
  }

  public boolean isNoUpdateDescription() {
    return this.noUpdateDescription;
  }

  public boolean isNoUpdateName() {
    return this.noUpdateName;
  }

  public boolean isNoUpdateType() {
    return this.noUpdateType;
  }

  public boolean isSetNoCanMoveNotebook() {
    return this.__isset_vector[3];
  }

  public boolean isSetNoCreateNotebooks() {
    return this.__isset_vector[1];
  }

  public boolean isSetNoManageShares() {
    return this.__isset_vector[2];
  }

  public boolean isSetNoUpdateDescription() {
    return this.__isset_vector[5];
  }

  public boolean isSetNoUpdateName() {
    return this.__isset_vector[0];
  }

  public boolean isSetNoUpdateType() {
    return this.__isset_vector[4];
  }

  /**
   * The loop ends only through return on a STOP header. A recognised id whose header carries a
   * non-BOOL type is skipped, and continue restarts the loop. break after a match leaves only the
   * switch, so both paths come back to readFieldBegin.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        return;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.BOOL) {
            this.noUpdateName = iprot.readBool();
            // Marking the slot is what makes write and equals treat the flag as present; the value
            // alone would look the same as the default false.
            setNoUpdateNameIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            continue;
          }
        // Ids 2, 4 and 5 fall through to the same skip as unknown ids, so data carrying them still
        // parses.
        case 2:
        case 4:
        case 5:
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
        case 3:
          if (field.type == TType.BOOL) {
            this.noCreateNotebooks = iprot.readBool();
            setNoCreateNotebooksIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            continue;
          }
        case 6:
          if (field.type == TType.BOOL) {
            this.noManageShares = iprot.readBool();
            setNoManageSharesIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            continue;
          }
        case 7:
          if (field.type == TType.BOOL) {
            this.noCanMoveNotebook = iprot.readBool();
            setNoCanMoveNotebookIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            continue;
          }
        case 8:
          if (field.type == TType.BOOL) {
            this.noUpdateType = iprot.readBool();
            setNoUpdateTypeIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            continue;
          }
        case 9:
          if (field.type == TType.BOOL) {
            this.noUpdateDescription = iprot.readBool();
            setNoUpdateDescriptionIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            continue;
          }
      }
    }
  }

  /**
   * Assigning through the setter always marks the flag present, so a later write includes it even
   * when the value is false.
   */
  public void setNoCanMoveNotebook(boolean value) {
    this.noCanMoveNotebook = value;
    setNoCanMoveNotebookIsSet(true);
  }

  /**
   * false only clears the presence slot and leaves the stored boolean as it was. write and equals
   * then ignore the flag, but isNoCanMoveNotebook still returns the old value.
   */
  public void setNoCanMoveNotebookIsSet(boolean value) {
    this.__isset_vector[3] = value;
  }

  public void setNoCreateNotebooks(boolean value) {
    this.noCreateNotebooks = value;
    setNoCreateNotebooksIsSet(true);
  }

  public void setNoCreateNotebooksIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public void setNoManageShares(boolean value) {
    this.noManageShares = value;
    setNoManageSharesIsSet(true);
  }

  public void setNoManageSharesIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public void setNoUpdateDescription(boolean value) {
    this.noUpdateDescription = value;
    setNoUpdateDescriptionIsSet(true);
  }

  public void setNoUpdateDescriptionIsSet(boolean value) {
    this.__isset_vector[5] = value;
  }

  public void setNoUpdateName(boolean value) {
    this.noUpdateName = value;
    setNoUpdateNameIsSet(true);
  }

  public void setNoUpdateNameIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public void setNoUpdateType(boolean value) {
    this.noUpdateType = value;
    setNoUpdateTypeIsSet(true);
  }

  public void setNoUpdateTypeIsSet(boolean value) {
    this.__isset_vector[4] = value;
  }

  /**
   * Requires a TBinaryProtocol: the cast throws ClassCastException otherwise, and the flags are
   * written with its writeByte. Only flags whose slot is set go out, in id order, so an object
   * with nothing set writes just the STOP byte.
   */
  public void write(TProtocol tProtocol) throws TException {
    TBinaryProtocol tProtocolWriter = (TBinaryProtocol) tProtocol;
    if (tProtocolWriter == null) {
      throw null;
    }
    // booleans go out as a single byte, 1 or 0
    if (isSetNoUpdateName()) {
      tProtocol.writeFieldBegin(noUpdateNameDesc);
      tProtocolWriter.writeByte(this.noUpdateName ? (byte) 1 : 0);
    }
    if (isSetNoCreateNotebooks()) {
      tProtocol.writeFieldBegin(noCreateNotebooksDesc);
      tProtocolWriter.writeByte(this.noCreateNotebooks ? (byte) 1 : 0);
    }
    if (isSetNoManageShares()) {
      tProtocol.writeFieldBegin(noManageSharesDesc);
      tProtocolWriter.writeByte(this.noManageShares ? (byte) 1 : 0);
    }
    if (isSetNoCanMoveNotebook()) {
      tProtocol.writeFieldBegin(noCanMoveNotebookDesc);
      tProtocolWriter.writeByte(this.noCanMoveNotebook ? (byte) 1 : 0);
    }
    if (isSetNoUpdateType()) {
      tProtocol.writeFieldBegin(noUpdateTypeDesc);
      tProtocolWriter.writeByte(this.noUpdateType ? (byte) 1 : 0);
    }
    if (isSetNoUpdateDescription()) {
      tProtocol.writeFieldBegin(noUpdateDescriptionDesc);
      tProtocolWriter.writeByte(this.noUpdateDescription ? (byte) 1 : 0);
    }
    // This byte ends the struct for read's loop, which returns on a STOP header.
    tProtocolWriter.writeByte(TType.STOP);
  }
}
