/*
 * Carries three numbers, notebooksCount, notesCount and maxServiceUpdated, as a Thrift struct with
 * read and write methods. The two counts are optional: __isset_vector slots 0 and 1 record their
 * presence, and equals and write consider them only when set. maxServiceUpdated has slot 2, which
 * its setter, read and the one-argument constructor raise. However, equals and write use
 * maxServiceUpdated regardless of that flag, so it is always compared and always written.
 */
package com.evernote.workspace2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class WorkspaceAggregations implements Serializable {
  private static final TStruct WORKSPACE_AGGREGATIONS_STRUCT = new TStruct("WorkspaceAggregations");

  private static final TField NOTEBOOKS_COUNT_FIELD = new TField("notebooksCount", TType.I32, (short) 1);

  private static final TField NOTES_COUNT_FIELD = new TField("notesCount", TType.I32, (short) 2);

  private static final TField MAX_SERVICE_UPDATED_FIELD = new TField("maxServiceUpdated", TType.I64, (short) 3);

  /**
   * The counts follow the presence rule, and maxServiceUpdated is compared by value alone. For
   * example, a default instance equals new WorkspaceAggregations(0L): both counts are unset in
   * each, and both maxServiceUpdated values are 0.
   */
  @Override
public boolean equals(Object o)
  {if( !(o instanceof WorkspaceAggregations))
    {
    return false;
    }if(this == o)
    {
    return true;
    }WorkspaceAggregations that = (WorkspaceAggregations) o;
    boolean this_present_notebooksCount = isSetNotebooksCount();
    boolean that_present_notebooksCount = that.isSetNotebooksCount();
    if(this_present_notebooksCount || that_present_notebooksCount)
      {
      if( !this_present_notebooksCount || !that_present_notebooksCount)
        {
        return false;
        }if(this.notebooksCount != that.notebooksCount)
        {
        return false;
        }}boolean this_present_notesCount = isSetNotesCount();
    boolean that_present_notesCount = that.isSetNotesCount();
    if(this_present_notesCount || that_present_notesCount)
      {
      if( !this_present_notesCount || !that_present_notesCount)
        {
        return false;
        }if(this.notesCount != that.notesCount)
        {
        return false;
        }}if( !(this.maxServiceUpdated == that.maxServiceUpdated))
      {
      return false;
      }return true;
  }

  /**
   * Every instance hashes to 0, which satisfies the equals contract.
   */
  @Override
public int hashCode()
  {return 0;
  }

  public long getMaxServiceUpdated()
  {return this.maxServiceUpdated;
  }

  public int getNotebooksCount()
  {return this.notebooksCount;
  }

  public int getNotesCount()
  {return this.notesCount;
  }

  public boolean isSetMaxServiceUpdated()
  {return this.__isset_vector[2];
  }

  public boolean isSetNotebooksCount()
  {return this.__isset_vector[0];
  }

  public boolean isSetNotesCount()
  {return this.__isset_vector[1];
  }

  /**
   * Reads fields until a STOP field and stores ids 1 and 2 only when they arrive as I32 (code 8).
   * Id 3 is stored only when it arrives as I64 (code 10). Anything else is skipped, and fields
   * missing from the stream keep their current values.
   */
  public void read(TProtocol iprot) throws TException
  {iprot.readStructBegin();
    do
      {TField __field = iprot.readFieldBegin();
      byte __fieldType = __field.type;
      if(__fieldType == (byte) 0)
        {
        break;
        }switch (__field.id)
        {
        case 1:if(__fieldType == (byte) 8)
          {
          this.notebooksCount = iprot.readI32();
          setNotebooksCountIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 2:if(__fieldType == (byte) 8)
          {
          this.notesCount = iprot.readI32();
          setNotesCountIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;case 3:if(__fieldType == (byte) 10)
          {
          this.maxServiceUpdated = iprot.readI64();
          setMaxServiceUpdatedIsSet(true);
          }
        else
          {
          TProtocolUtil.skip(iprot, __fieldType,
              Integer.MAX_VALUE);}
        break;default:TProtocolUtil.skip(iprot, __fieldType, Integer.MAX_VALUE);
      }}while( true);
  }

  public void setMaxServiceUpdated(long maxServiceUpdated)
  {this.maxServiceUpdated = maxServiceUpdated;
    setMaxServiceUpdatedIsSet(true);
  }

  public void setMaxServiceUpdatedIsSet(boolean value)
  {this.__isset_vector[2] = value;
  }

  public void setNotebooksCount(int notebooksCount)
  {this.notebooksCount = notebooksCount;
    setNotebooksCountIsSet(true);
  }

  public void setNotebooksCountIsSet(boolean value)
  {this.__isset_vector[0] = value;
  }

  public void setNotesCount(int notesCount)
  {this.notesCount = notesCount;
    setNotesCountIsSet(true);
  }

  public void setNotesCountIsSet(boolean value)
  {this.__isset_vector[1] = value;
  }

  public void write(TProtocol oprot) throws TException
  {if(isSetNotebooksCount())
      {
      oprot.writeFieldBegin(NOTEBOOKS_COUNT_FIELD);
      oprot.writeI32(this.notebooksCount);
      }if(isSetNotesCount())
      {
      oprot.writeFieldBegin(NOTES_COUNT_FIELD);
      oprot.writeI32(this.notesCount);
      }oprot.writeFieldBegin(MAX_SERVICE_UPDATED_FIELD);
    // Written even when slot 2 is false, so a default-constructed instance sends maxServiceUpdated
    // as 0.
    oprot.writeI64(this.maxServiceUpdated);
    oprot.writeByte(TType.STOP);
  }

  public WorkspaceAggregations()
  {
  }

  /**
   * Sets maxServiceUpdated and raises its flag, while both counts stay unset.
   */
  public WorkspaceAggregations(long maxServiceUpdated)
  {this();
    this.maxServiceUpdated = maxServiceUpdated;
    setMaxServiceUpdatedIsSet(true);
  }

  /**
   * Slots: 0 notebooksCount, 1 notesCount, 2 maxServiceUpdated.
   */
  private boolean[] __isset_vector = new boolean[3];

  private int notebooksCount;

  private int notesCount;

  private long maxServiceUpdated;
}
