/*
 * Describes a change to a thread's participants: the thread id, the contacts to add and the ids to
 * remove, read from and written to a TProtocol. threadId is primitive, so its presence is a flag
 * in __isset_vector, which setThreadId and read set. The two lists count as present when non-null,
 * and the addTo methods create them on first use. read dispatches on field ids 1 to 3 and skips
 * unknown or mistyped fields. equals compares presence first and then values.
 */
package com.evernote.message;

import com.evernote.account.Contact;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateParticipantsSpec implements Serializable {
  /**
   * A long can't be null, so its presence is tracked by the flag at __THREADID_ISSET_ID.
   */
  private long threadId;
  private List<Contact> participantsToAdd;
  private List<Long> participantsToRemove;

  private static final int __THREADID_ISSET_ID = 0;
  /**
   * One slot, because threadId is the only primitive field.
   */
  private boolean[] __isset_vector = new boolean[1];

  private static final TStruct structDesc = new TStruct("UpdateParticipantsSpec");
  private static final TField threadIdField = new TField("threadId", (byte)10, (short)1);
  private static final TField participantsToAddField = new TField("participantsToAdd", (byte)15, (short)2);
  private static final TField participantsToRemoveField = new TField("participantsToRemove", (byte)15, (short)3);

  public long getThreadId() {
    return this.threadId;
  }

  /**
   * Setting the flag means an explicit thread id of 0 still counts as present.
   */
  public void setThreadId(long threadId) {
    this.threadId = threadId;
    setThreadIdIsSet(true);
  }

  // Returns true if field threadId is set (has been assigned a value) and false otherwise
  public boolean isSetThreadId() {
    return __isset_vector[__THREADID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored long, but write and equals then treat threadId as absent.
   */
  public void setThreadIdIsSet(boolean value) {
    __isset_vector[__THREADID_ISSET_ID] = value;
  }

  public List<Contact> getParticipantsToAdd() {
    return this.participantsToAdd;
  }

  public void setParticipantsToAdd(List<Contact> participantsToAdd) {
    this.participantsToAdd = participantsToAdd;
  }

  // Returns true if field participantsToAdd is set (has been assigned a value) and false otherwise
  public boolean isSetParticipantsToAdd() {
    return this.participantsToAdd != null;
  }

  /**
   * Passing false drops the list. Passing true has no effect, since presence comes from the list
   * being non-null. setParticipantsToRemoveIsSet works the same way.
   */
  public void setParticipantsToAddIsSet(boolean value) {
    if (!value) {
      this.participantsToAdd = null;
    }
  }

  public List<Long> getParticipantsToRemove() {
    return this.participantsToRemove;
  }

  public void setParticipantsToRemove(List<Long> participantsToRemove) {
    this.participantsToRemove = participantsToRemove;
  }

  // Returns true if field participantsToRemove is set (has been assigned a value) and false otherwise
  public boolean isSetParticipantsToRemove() {
    return this.participantsToRemove != null;
  }

  public void setParticipantsToRemoveIsSet(boolean value) {
    if (!value) {
      this.participantsToRemove = null;
    }
  }

  /**
   * The list is created on first use. Duplicates are kept, and insertion order is preserved.
   */
  public void addToParticipantsToAdd(Contact elem) {
    if (this.participantsToAdd == null) {
      this.participantsToAdd = new ArrayList<Contact>();
    }
    this.participantsToAdd.add(elem);
  }

  /**
   * The long is boxed into the list. Duplicates and order are kept, as with participantsToAdd.
   */
  public void addToParticipantsToRemove(long elem) {
    if (this.participantsToRemove == null) {
      this.participantsToRemove = new ArrayList<Long>();
    }
    this.participantsToRemove.add(elem);
  }

  /**
   * Fields missing from the input keep their previous values, because nothing is reset before the
   * loop.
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
        case 1: // THREAD_ID
          if (__field.type == TType.I64) {
            this.threadId = iprot.readI64();
            // The flag is set so that a received 0 counts as present.
            setThreadIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // PARTICIPANTS_TO_ADD
          if (__field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // Pre-sized to the announced element count. It replaces any list the instance
              // already held.
              this.participantsToAdd = new ArrayList<Contact>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                Contact participant;
                participant = new Contact();
                // Each Contact consumes its own struct from the stream, so the elements are read
                // strictly in sequence.
                participant.read(iprot);
                this.participantsToAdd.add(participant);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // PARTICIPANTS_TO_REMOVE
          if (__field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              this.participantsToRemove = new ArrayList<Long>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                long participantId;
                // Each id arrives as a 64-bit integer and is appended in wire order.
                participantId = iprot.readI64();
                this.participantsToRemove.add(participantId);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
      }
    }
  }

  public void write(TProtocol oprot) throws TException {
    // Written whenever the flag is set, including a thread id of 0.
    if (isSetThreadId()) {
      oprot.writeFieldBegin(threadIdField);
      oprot.writeI64(this.threadId);
    }
    if (this.participantsToAdd != null) {
      if (isSetParticipantsToAdd()) {
        oprot.writeFieldBegin(participantsToAddField);
        {
          // list header: element type, size
          oprot.writeByte(TType.STRUCT);
          oprot.writeI32(this.participantsToAdd.size());
          
          // The list order is kept on the wire, and read appends in the same order. A round trip
          // therefore preserves the sequence.
          for (Contact participant : this.participantsToAdd)
          {
            participant.write(oprot);
          }
        }
      }
    }
    if (this.participantsToRemove != null) {
      if (isSetParticipantsToRemove()) {
        oprot.writeFieldBegin(participantsToRemoveField);
        {
          // list header: element type, size
          oprot.writeByte(TType.I64);
          oprot.writeI32(this.participantsToRemove.size());
          
          for (long participantId : this.participantsToRemove)
          {
            oprot.writeI64(participantId);
          }
        }
      }
    }
    // end-of-struct marker
    oprot.writeByte(TType.STOP);
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (!(that instanceof UpdateParticipantsSpec))
      return false;
    if (this == that)
      return true;

    UpdateParticipantsSpec thatUpdateParticipantsSpec = (UpdateParticipantsSpec)that;

    boolean this_present_threadId = true && this.isSetThreadId();
    boolean that_present_threadId = true && thatUpdateParticipantsSpec.isSetThreadId();
    if (this_present_threadId || that_present_threadId) {
      if (!(this_present_threadId && that_present_threadId))
        return false;
      // Compared by value, since threadId is primitive.
      if (this.threadId != thatUpdateParticipantsSpec.threadId)
        return false;
    }

    boolean this_present_participantsToAdd = true && this.isSetParticipantsToAdd();
    boolean that_present_participantsToAdd = true && thatUpdateParticipantsSpec.isSetParticipantsToAdd();
    if (this_present_participantsToAdd || that_present_participantsToAdd) {
      if (!(this_present_participantsToAdd && that_present_participantsToAdd))
        return false;
      // List.equals is order-sensitive. For example, a list holding participant ids 1 then 2 does
      // not equal one holding 2 then 1, even though the sets match.
      if (!this.participantsToAdd.equals(thatUpdateParticipantsSpec.participantsToAdd))
        return false;
    }

    boolean this_present_participantsToRemove = true && this.isSetParticipantsToRemove();
    boolean that_present_participantsToRemove = true && thatUpdateParticipantsSpec.isSetParticipantsToRemove();
    if (this_present_participantsToRemove || that_present_participantsToRemove) {
      if (!(this_present_participantsToRemove && that_present_participantsToRemove))
        return false;
      if (!this.participantsToRemove.equals(thatUpdateParticipantsSpec.participantsToRemove))
        return false;
    }

    return true;
  }

  /**
   * A constant hash stays consistent with equals whatever the field values are.
   */
  @Override
  public int hashCode() {
    return 0;
  }

}
