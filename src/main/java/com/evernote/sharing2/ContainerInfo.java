/*
 * A serializable pair of a string GUID and a container-type enum, read from and written to fields
 * 1 and 2 of a wire struct. Both fields are objects, so presence means non-null. The isSet
 * methods, equals and write all test for null, and clearing presence sets the field to null.
 */
package com.evernote.sharing2;

import com.evernote.api.account.ContainerType;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class ContainerInfo implements Serializable {
  private String guid;

  private ContainerType type;

  /**
   * A null field equals only a null field; when both are non-null, the values must be equal.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ContainerInfo)) return false;
    if (this == that) return true;
    ContainerInfo that_1 = (ContainerInfo)that;

    {
      boolean this_present_guid = true && (this.guid != null);
      boolean that_present_guid = true && (that_1.guid != null);
      if (this_present_guid || that_present_guid) {
        if (!(this_present_guid && that_present_guid)) return false;
        if (!this.guid.equals(that_1.guid)) return false;
      }
    }

    {
      boolean this_present_type = true && (this.type != null);
      boolean that_present_type = true && (that_1.type != null);
      if (this_present_type || that_present_type) {
        if (!(this_present_type && that_present_type)) return false;
        if (!this.type.equals(that_1.type)) return false;
      }
    }

    return true;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void setGuidIsSet(boolean __value) {
    if (!__value) {
      this.guid = null;
    }
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public ContainerType getType() {
    return this.type;
  }

  public void setType(ContainerType type) {
    this.type = type;
  }

  public void setTypeIsSet(boolean __value) {
    if (!__value) {
      this.type = null;
    }
  }

  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * Mismatched wire types and unknown field IDs are skipped, and fields that do not arrive keep
   * their current values.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1:
          if (__field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (__field.type == TType.I32) {
            // The enum travels as an integer, and the stored type is whatever findByValue returns
            // for that integer.
            this.type = ContainerType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Writes only non-null fields, then the stop byte.
   */
  public void write(TProtocol oprot) throws TException {
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD);
      oprot.writeString(this.guid);
    }
    if (isSetType()) {
      oprot.writeFieldBegin(TYPE_FIELD);
      // Sends the enum's integer value, the reverse of the findByValue mapping in read.
      oprot.writeI32(this.type.getValue());
    }
    oprot.writeByte(TType.STOP);
  }

  /**
   * A constant hash always agrees with equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }


  private static final TStruct STRUCT_DESC = new TStruct("ContainerInfo");
  private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short)1);
  private static final TField TYPE_FIELD = new TField("type", TType.I32, (short)2);

}
