/*
 * Holds a notification made of a SyncChunk at field 1 and a long previousEventId at field 2, and
 * moves it to and from Thrift binary form. Presence is tracked in two ways: syncChunk counts as
 * set when it is non-null, and previousEventId counts as set when its flag in __isset_vector is
 * raised by setPreviousEventId or read. equals and write both consult these presence tests, so an
 * unset field is neither compared nor written.
 */
package com.evernote.messages2;

import com.evernote.message.SyncChunk;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class MessageNotification implements Serializable {


  private static final TStruct STRUCT_DESC = new TStruct("MessageNotification");
  private static final TField SYNC_CHUNK_FIELD_DESC =
      new TField("syncChunk", (byte) 12, (short) 1);
  private static final TField PREVIOUS_EVENT_ID_FIELD_DESC =
      new TField("previousEventId", (byte) 10, (short) 2);

  private SyncChunk syncChunk;
  private long previousEventId;

  // tracks whether previousEventId has been assigned
  private boolean[] __isset_vector = new boolean[1];

  /**
   * Two notifications are equal when each field is either unset in both or set in both with equal
   * values. A null argument or a different type fails the instanceof test and gives false.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MessageNotification))
      return false;
    if (this == o)
      return true;

    MessageNotification that = (MessageNotification) o;

    boolean this_present_syncChunk = true && (this.isSetSyncChunk());
    boolean that_present_syncChunk = true && (that.isSetSyncChunk());
    if (this_present_syncChunk || that_present_syncChunk) {
      if (!(this_present_syncChunk && that_present_syncChunk))
        return false;
      if (!this.syncChunk.equals(that.syncChunk))
        return false;
    }

    boolean this_present_previousEventId = true && (this.isSetPreviousEventId());
    boolean that_present_previousEventId = true && (that.isSetPreviousEventId());
    if (this_present_previousEventId || that_present_previousEventId) {
      if (!(this_present_previousEventId && that_present_previousEventId))
        return false;
      if (this.previousEventId != that.previousEventId)
        return false;
    }

    return true;
  }

  /**
   * A constant 0 keeps the hashes of equal objects equal, but every instance shares one hash
   * bucket.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public long getPreviousEventId() {
    return this.previousEventId;
  }

  public SyncChunk getSyncChunk() {
    return this.syncChunk;
  }

  /**
   * Returns true if field previousEventId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetPreviousEventId() {
    return __isset_vector[0];
  }

  /**
   * Returns true if field syncChunk is set (has been assigned a value) and false otherwise
   */
  public boolean isSetSyncChunk() {
    return this.syncChunk != null;
  }

  /**
   * Reads fields until it meets the stop type 0. A field with an unknown id or an unexpected type
   * code is skipped. Fields absent from the input keep whatever this object already held, because
   * nothing is reset first.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
        case 1: // SYNC_CHUNK
          if (field.type == 12) {
            // A fresh SyncChunk replaces any earlier one, so if field 1 arrives twice the last
            // value is kept.
            this.syncChunk = new SyncChunk();
            this.syncChunk.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // PREVIOUS_EVENT_ID
          if (field.type == 10) {
            this.previousEventId = iprot.readI64();
            // Without this flag, the value just read would count as unset, so write would drop it
            // and equals would ignore it.
            this.setPreviousEventIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  public void setPreviousEventId(long previousEventId) {
    this.previousEventId = previousEventId;
    this.setPreviousEventIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored number in place, but write then omits it and equals
   * ignores it.
   */
  public void setPreviousEventIdIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public void setSyncChunk(SyncChunk syncChunk) {
    this.syncChunk = syncChunk;
  }

  /**
   * Only false has an effect, and it clears syncChunk. Passing true changes nothing, because
   * presence here just means non-null.
   */
  public void setSyncChunkIsSet(boolean value) {
    if (!value) {
      this.syncChunk = null;
    }
  }

  public void write(TProtocol oprot) throws TException {
    TBinaryProtocol writer = (TBinaryProtocol)oprot;

    if (this.isSetSyncChunk()) {
      oprot.writeFieldBegin(SYNC_CHUNK_FIELD_DESC);
      this.syncChunk.write(oprot);
    }
    if (this.isSetPreviousEventId()) {
      oprot.writeFieldBegin(PREVIOUS_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.previousEventId);
    }
    // Stop byte that closes the struct after the present fields.
    writer.writeByte((byte) 0);
  }

}
