/*
 * Holds a workspace record as a Thrift struct and converts it to and from a Thrift protocol
 * stream. String and enum fields count as set when they are non-null. The int, long and boolean
 * fields count as set through their own slot in __isset_vector. The value setters, read and the
 * IsSet setters keep this presence up to date. equals and write consult presence, so a field is
 * compared or written only when it is set. read fills fields until a STOP field arrives, and write
 * emits the set fields in field-id order and then a STOP byte.
 */
package com.evernote.workspace2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class Workspace implements Serializable {
  private static final TStruct WORKSPACE_STRUCT = new TStruct("Workspace");

  /**
   * Each descriptor pairs a wire name with a Thrift type and a field id. write hands these
   * descriptors to writeFieldBegin, and read matches incoming ids against the same numbers, so an
   * id must not be changed on one side only.
   */
  private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);

  private static final TField CONTACT_ID_FIELD = new TField("contactId", TType.I32, (short) 2);

  private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 3);

  /**
   * No descriptor uses id 4, so read has no case for it and sends such a field to its default
   * branch, where it is skipped.
   */
  private static final TField BACKING_NOTEBOOK_GUID_FIELD = new TField("backingNotebookGuid", TType.STRING, (short) 5);

  private static final TField SERVICE_CREATED_FIELD = new TField("serviceCreated", TType.I64, (short) 6);

  private static final TField SERVICE_UPDATED_FIELD = new TField("serviceUpdated", TType.I64, (short) 7);

  private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 8);

  private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 9);

  private static final TField SHARING_UPDATE_COUNTER_FIELD = new TField("sharingUpdateCounter", TType.I32, (short) 10);

  private static final TField DESCRIPTION_TEXT_FIELD = new TField("descriptionText", TType.STRING, (short) 11);

  private static final TField WORKSPACE_TYPE_FIELD = new TField("workspaceType", TType.I32, (short) 12);

  private static final TField DEFAULT_PRIVILEGE_LEVEL_FIELD = new TField("defaultPrivilegeLevel", TType.I32, (short) 13);

  private static final TField SAMPLE_FIELD = new TField("sample", TType.BOOL, (short) 14);

  /**
   * Two workspaces are equal when every field has the same presence in both and each pair of
   * present values matches. Fields unset in both objects are ignored whatever they hold: if
   * neither has contactId set, contactId values of 3 and 7 still compare equal. If only this
   * object has a guid, the first block returns false.
   */
  @Override
public boolean equals(Object o)
  {if( !(o instanceof Workspace))
    {
    return false;
    }if(this == o)
    {
    return true;
    }Workspace that = (Workspace) o;
    boolean this_present_guid = isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    if(this_present_guid || that_present_guid)
      {
      if( !this_present_guid || !that_present_guid)
        {
        return false;
        }if( !this.guid.equals(that.guid))
        {
        return false;
        }}boolean this_present_contactId = isSetContactId();
    boolean that_present_contactId = that.isSetContactId();
    if(this_present_contactId || that_present_contactId)
      {
      if( !this_present_contactId || !that_present_contactId)
        {
        return false;
        }if(this.contactId != that.contactId)
        {
        return false;
        }}boolean this_present_name = isSetName();
    boolean that_present_name = that.isSetName();
    if(this_present_name || that_present_name)
      {
      if( !this_present_name || !that_present_name)
        {
        return false;
        }if( !this.name.equals(that.name))
        {
        return false;
        }}boolean this_present_backingNotebookGuid = isSetBackingNotebookGuid();
    boolean that_present_backingNotebookGuid = that.isSetBackingNotebookGuid();
    if(this_present_backingNotebookGuid || that_present_backingNotebookGuid)
      {
      if( !this_present_backingNotebookGuid || !that_present_backingNotebookGuid)
        {
        return false;
        }if( !this.backingNotebookGuid.equals(that.backingNotebookGuid))
        {
        return false;
        }}boolean this_present_serviceCreated = isSetServiceCreated();
    boolean that_present_serviceCreated = that.isSetServiceCreated();
    if(this_present_serviceCreated || that_present_serviceCreated)
      {
      if( !this_present_serviceCreated || !that_present_serviceCreated)
        {
        return false;
        }if(this.serviceCreated != that.serviceCreated)
        {
        return false;
        }}boolean this_present_serviceUpdated = isSetServiceUpdated();
    boolean that_present_serviceUpdated = that.isSetServiceUpdated();
    if(this_present_serviceUpdated || that_present_serviceUpdated)
      {
      if( !this_present_serviceUpdated || !that_present_serviceUpdated)
        {
        return false;
        }if(this.serviceUpdated != that.serviceUpdated)
        {
        return false;
        }}boolean this_present_userId = isSetUserId();
    boolean that_present_userId = that.isSetUserId();
    if(this_present_userId || that_present_userId)
      {
      if( !this_present_userId || !that_present_userId)
        {
        return false;
        }if(this.userId != that.userId)
        {
        return false;
        }}boolean this_present_updateSequenceNum = isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
    if(this_present_updateSequenceNum || that_present_updateSequenceNum)
      {
      if( !this_present_updateSequenceNum || !that_present_updateSequenceNum)
        {
        return false;
        }if(this.updateSequenceNum != that.updateSequenceNum)
        {
        return false;
        }}boolean this_present_sharingUpdateCounter = isSetSharingUpdateCounter();
    boolean that_present_sharingUpdateCounter = that.isSetSharingUpdateCounter();
    if(this_present_sharingUpdateCounter || that_present_sharingUpdateCounter)
      {
      if( !this_present_sharingUpdateCounter || !that_present_sharingUpdateCounter)
        {
        return false;
        }if(this.sharingUpdateCounter != that.sharingUpdateCounter)
        {
        return false;
        }}boolean this_present_descriptionText = isSetDescriptionText();
    boolean that_present_descriptionText = that.isSetDescriptionText();
    if(this_present_descriptionText || that_present_descriptionText)
      {
      if( !this_present_descriptionText || !that_present_descriptionText)
        {
        return false;
        }if( !this.descriptionText.equals(that.descriptionText))
        {
        return false;
        }}boolean this_present_workspaceType = isSetWorkspaceType();
    boolean that_present_workspaceType = that.isSetWorkspaceType();
    if(this_present_workspaceType || that_present_workspaceType)
      {
      if( !this_present_workspaceType || !that_present_workspaceType)
        {
        return false;
        }if( !this.workspaceType.equals(that.workspaceType))
        {
        return false;
        }}boolean this_present_defaultPrivilegeLevel = isSetDefaultPrivilegeLevel();
    boolean that_present_defaultPrivilegeLevel = that.isSetDefaultPrivilegeLevel();
    if(this_present_defaultPrivilegeLevel || that_present_defaultPrivilegeLevel)
      {
      if( !this_present_defaultPrivilegeLevel || !that_present_defaultPrivilegeLevel)
        {
        return false;
        }if( !this.defaultPrivilegeLevel.equals(that.defaultPrivilegeLevel))
        {
        return false;
        }}boolean this_present_sample = isSetSample();
    boolean that_present_sample = that.isSetSample();
    if(this_present_sample || that_present_sample)
      {
      if( !this_present_sample || !that_present_sample)
        {
        return false;
        }if(this.sample != that.sample)
        {
        return false;
        }}return true;
  }

  /**
   * Returns 0 for every instance. This keeps the equals contract, since any two equal workspaces
   * share the same hash code.
   */
  @Override
public int hashCode()
  {return 0;
  }

  public String getBackingNotebookGuid()
  {return this.backingNotebookGuid;
  }

  public int getContactId()
  {return this.contactId;
  }

  public WorkspacePrivilege getDefaultPrivilegeLevel()
  {return this.defaultPrivilegeLevel;
  }

  public String getDescriptionText()
  {return this.descriptionText;
  }

  public String getGuid()
  {return this.guid;
  }

  public String getName()
  {return this.name;
  }

  public long getServiceCreated()
  {return this.serviceCreated;
  }

  public long getServiceUpdated()
  {return this.serviceUpdated;
  }

  public int getSharingUpdateCounter()
  {return this.sharingUpdateCounter;
  }

  public int getUpdateSequenceNum()
  {return this.updateSequenceNum;
  }

  public int getUserId()
  {return this.userId;
  }

  public WorkspaceType getWorkspaceType()
  {return this.workspaceType;
  }

  public boolean isSample()
  {return this.sample;
  }

  /**
   * Object fields have no flag slot: presence is nullness alone, so passing null to their setter
   * makes them unset.
   */
  public boolean isSetBackingNotebookGuid()
  {return this.backingNotebookGuid != null;
  }

  /**
   * Flag slots in __isset_vector are: 0 contactId, 1 serviceCreated, 2 serviceUpdated, 3 userId, 4
   * updateSequenceNum, 5 sharingUpdateCounter, 6 sample.
   */
  public boolean isSetContactId()
  {return this.__isset_vector[0];
  }

  public boolean isSetDefaultPrivilegeLevel()
  {return this.defaultPrivilegeLevel != null;
  }

  public boolean isSetDescriptionText()
  {return this.descriptionText != null;
  }

  public boolean isSetGuid()
  {return this.guid != null;
  }

  public boolean isSetName()
  {return this.name != null;
  }

  public boolean isSetSample()
  {return this.__isset_vector[6];
  }

  public boolean isSetServiceCreated()
  {return this.__isset_vector[1];
  }

  public boolean isSetServiceUpdated()
  {return this.__isset_vector[2];
  }

  public boolean isSetSharingUpdateCounter()
  {return this.__isset_vector[5];
  }

  public boolean isSetUpdateSequenceNum()
  {return this.__isset_vector[4];
  }

  public boolean isSetUserId()
  {return this.__isset_vector[3];
  }

  public boolean isSetWorkspaceType()
  {return this.workspaceType != null;
  }

  /**
   * Reads field headers until the STOP type and dispatches on the field id. A value is stored only
   * when its wire type matches the type in that field's descriptor; otherwise it is skipped, as
   * are unknown ids. Fields missing from the stream keep their current values and flags. Reading
   * into a used instance therefore merges into it rather than resetting it.
   */
  public void read(TProtocol iprot) throws TException
  {iprot.readStructBegin();
    do
      {TField __field = iprot.readFieldBegin();
      byte __fieldType = __field.type;
      // Type 0 is the STOP marker that ends the struct. Without this break the loop would keep
      // reading past the end of the struct.
      if(__fieldType == (byte) 0)
        {
        break;
        }switch (__field.id)
        {
        // Type code 11 is the string type declared in GUID_FIELD. A guid sent under any other type
        // is skipped, and the field stays as it was.
        case 1:if(__fieldType == (byte) 11)
          {
          this.guid = iprot.readString();
          }
        else
          {
          // The skip call consumes the unexpected value so the next readFieldBegin starts on a
          // field boundary. Integer.MAX_VALUE is passed as the depth argument.
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 2:if(__fieldType == (byte) 8)
          {
          // Code 8 is the I32 type of CONTACT_ID_FIELD.
          this.contactId = iprot.readI32();
          // 0 is a valid contactId, so presence must be recorded in its flag explicitly rather
          // than inferred from the value.
          setContactIdIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 3:if(__fieldType == (byte) 11)
          {
          this.name = iprot.readString();
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 5:if(__fieldType == (byte) 11)
          {
          this.backingNotebookGuid = iprot.readString();
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        // Code 10 is the I64 type used by the two service timestamps.
        break;case 6:if(__fieldType == (byte) 10)
          {
          this.serviceCreated = iprot.readI64();
          setServiceCreatedIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 7:if(__fieldType == (byte) 10)
          {
          this.serviceUpdated = iprot.readI64();
          setServiceUpdatedIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 8:if(__fieldType == (byte) 8)
          {
          this.userId = iprot.readI32();
          setUserIdIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 9:if(__fieldType == (byte) 8)
          {
          this.updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 10:if(__fieldType == (byte) 8)
          {
          this.sharingUpdateCounter = iprot.readI32();
          setSharingUpdateCounterIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 11:if(__fieldType == (byte) 11)
          {
          this.descriptionText = iprot.readString();
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 12:if(__fieldType == (byte) 8)
          {
          // The wire integer is turned into a WorkspaceType through findByValue. Presence then
          // depends on whether that call returns a non-null constant.
          this.workspaceType = WorkspaceType.findByValue(iprot.readI32());
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 13:if(__fieldType == (byte) 8)
          {
          this.defaultPrivilegeLevel = WorkspacePrivilege.findByValue(iprot.readI32());
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        // Code 2 is the BOOL type declared in SAMPLE_FIELD.
        break;case 14:if(__fieldType == (byte) 2)
          {
          this.sample = iprot.readBool();
          setSampleIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        // Any id not listed above, including 4, is skipped whatever its type, so unknown fields do
        // not break decoding.
        break;default:TProtocolUtil.skip(iprot, __fieldType, Integer.MAX_VALUE);
      }}while( true);
  }

  /**
   * Storing null here unsets the field, because presence for this field is nullness.
   */
  public void setBackingNotebookGuid(String backingNotebookGuid)
  {this.backingNotebookGuid = backingNotebookGuid;
  }

  /**
   * Passing false clears the value to null. Passing true changes nothing, since a field can only
   * be present by holding a value.
   */
  public void setBackingNotebookGuidIsSet(boolean value)
  {if( !value)
    {
    this.backingNotebookGuid = null;
    }
  }

  /**
   * Setting the value also raises its flag, so a contactId of 0 still counts as present and is
   * written.
   */
  public void setContactId(int contactId)
  {this.contactId = contactId;
    setContactIdIsSet(true);
  }

  /**
   * Only the flag changes and the stored int is kept. After setContactIdIsSet(false) the old value
   * is still returned by getContactId, but equals and write ignore it.
   */
  public void setContactIdIsSet(boolean value)
  {this.__isset_vector[0] = value;
  }

  public void setDefaultPrivilegeLevel(WorkspacePrivilege defaultPrivilegeLevel)
  {this.defaultPrivilegeLevel = defaultPrivilegeLevel;
  }

  public void setDefaultPrivilegeLevelIsSet(boolean value)
  {if( !value)
    {
    this.defaultPrivilegeLevel = null;
    }
  }

  public void setDescriptionText(String descriptionText)
  {this.descriptionText = descriptionText;
  }

  public void setDescriptionTextIsSet(boolean value)
  {if( !value)
    {
    this.descriptionText = null;
    }
  }

  public void setGuid(String guid)
  {this.guid = guid;
  }

  public void setGuidIsSet(boolean value)
  {if( !value)
    {
    this.guid = null;
    }
  }

  public void setName(String name)
  {this.name = name;
  }

  public void setNameIsSet(boolean value)
  {if( !value)
    {
    this.name = null;
    }
  }

  /**
   * Raises slot 6 so that a false sample is still treated as present.
   */
  public void setSample(boolean sample)
  {this.sample = sample;
    setSampleIsSet(true);
  }

  public void setSampleIsSet(boolean value)
  {this.__isset_vector[6] = value;
  }

  public void setServiceCreated(long serviceCreated)
  {this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  public void setServiceCreatedIsSet(boolean value)
  {this.__isset_vector[1] = value;
  }

  public void setServiceUpdated(long serviceUpdated)
  {this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  public void setServiceUpdatedIsSet(boolean value)
  {this.__isset_vector[2] = value;
  }

  public void setSharingUpdateCounter(int sharingUpdateCounter)
  {this.sharingUpdateCounter = sharingUpdateCounter;
    setSharingUpdateCounterIsSet(true);
  }

  public void setSharingUpdateCounterIsSet(boolean value)
  {this.__isset_vector[5] = value;
  }

  public void setUpdateSequenceNum(int updateSequenceNum)
  {this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  public void setUpdateSequenceNumIsSet(boolean value)
  {this.__isset_vector[4] = value;
  }

  public void setUserId(int userId)
  {this.userId = userId;
    setUserIdIsSet(true);
  }

  public void setUserIdIsSet(boolean value)
  {this.__isset_vector[3] = value;
  }

  public void setWorkspaceType(WorkspaceType workspaceType)
  {this.workspaceType = workspaceType;
  }

  public void setWorkspaceTypeIsSet(boolean value)
  {if( !value)
    {
    this.workspaceType = null;
    }
  }

  /**
   * Writes each set field in id order (1, 2, 3, then 5 to 14) as a field header followed by its
   * value, and ends with a STOP byte. Unset fields produce no bytes at all.
   */
  public void write(TProtocol oprot) throws TException
  {if(isSetGuid())
      {
      oprot.writeFieldBegin(GUID_FIELD);
      oprot.writeString(this.guid);
      }if(isSetContactId())
      {
      oprot.writeFieldBegin(CONTACT_ID_FIELD);
      oprot.writeI32(this.contactId);
      }if(isSetName())
      {
      oprot.writeFieldBegin(NAME_FIELD);
      oprot.writeString(this.name);
      }if(isSetBackingNotebookGuid())
      {
      oprot.writeFieldBegin(BACKING_NOTEBOOK_GUID_FIELD);
      oprot.writeString(this.backingNotebookGuid);
      }if(isSetServiceCreated())
      {
      oprot.writeFieldBegin(SERVICE_CREATED_FIELD);
      oprot.writeI64(this.serviceCreated);
      }if(isSetServiceUpdated())
      {
      oprot.writeFieldBegin(SERVICE_UPDATED_FIELD);
      oprot.writeI64(this.serviceUpdated);
      }if(isSetUserId())
      {
      oprot.writeFieldBegin(USER_ID_FIELD);
      oprot.writeI32(this.userId);
      }if(isSetUpdateSequenceNum())
      {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
      oprot.writeI32(this.updateSequenceNum);
      }if(isSetSharingUpdateCounter())
      {
      oprot.writeFieldBegin(SHARING_UPDATE_COUNTER_FIELD);
      oprot.writeI32(this.sharingUpdateCounter);
      }if(isSetDescriptionText())
      {
      oprot.writeFieldBegin(DESCRIPTION_TEXT_FIELD);
      oprot.writeString(this.descriptionText);
      }if(isSetWorkspaceType())
      {
      oprot.writeFieldBegin(WORKSPACE_TYPE_FIELD);
      // Enums go on the wire as the integer from getValue, which read maps back through
      // findByValue.
      oprot.writeI32(this.workspaceType.getValue());
      }if(isSetDefaultPrivilegeLevel())
      {
      oprot.writeFieldBegin(DEFAULT_PRIVILEGE_LEVEL_FIELD);
      oprot.writeI32(this.defaultPrivilegeLevel.getValue());
      }if(isSetSample())
      {
      oprot.writeFieldBegin(SAMPLE_FIELD);
      // sample is emitted as one byte, 1 for true and 0 for false.
      oprot.writeByte(this.sample ? (byte) 1 : (byte) 0);
      }oprot.writeByte(TType.STOP);
  }

  /**
   * Seven flag slots, one for each primitive field; the indices are listed at isSetContactId.
   */
  private boolean[] __isset_vector = new boolean[7];

  private String guid;

  private int contactId;

  private String name;

  private String backingNotebookGuid;

  private long serviceCreated;

  private long serviceUpdated;

  private int userId;

  private int updateSequenceNum;

  private int sharingUpdateCounter;

  private String descriptionText;

  private WorkspaceType workspaceType;

  private WorkspacePrivilege defaultPrivilegeLevel;

  private boolean sample;
}
