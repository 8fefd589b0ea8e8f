/*
 * Models a messaging invitation with eleven optional fields, numbered 1 to 11, and converts it to
 * and from Thrift binary form. Five object fields (id, sender name, photo, contact id and contact
 * type) count as present when they are non-null. The six numeric fields rely on flags in
 * __isset_vector, which their setters and read raise. read fills fields from the wire, write emits
 * only the present ones in id order, and equals compares only present fields, so these null and
 * flag rules decide both what travels and what counts for equality.
 */
package com.evernote.messages2;

import com.evernote.account.ContactType;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class MessagingInvitation implements Serializable {

  private static final TStruct STRUCT_DESC = new TStruct("MessagingInvitation");
  /**
   * Each descriptor pairs a wire name with a Thrift type code and a field id: 11 for strings and
   * binary, 8 for i32, 10 for i64. read checks incoming fields against the same codes.
   */
  private static final TField ID_FIELD_DESC = new TField("id", (byte) 11, (short) 1);
  private static final TField SENDER_USER_ID_FIELD_DESC =
      new TField("senderUserId", (byte) 8, (short) 2);
  private static final TField SENDER_FULL_NAME_FIELD_DESC =
      new TField("senderFullName", (byte) 11, (short) 3);
  private static final TField SENDER_PHOTO_FIELD_DESC =
      new TField("senderPhoto", (byte) 11, (short) 4);
  private static final TField INVITED_IDENTITY_ID_FIELD_DESC =
      new TField("invitedIdentityId", (byte) 10, (short) 5);
  private static final TField INVITED_CONTACT_ID_FIELD_DESC =
      new TField("invitedContactId", (byte) 11, (short) 6);
  private static final TField INVITED_CONTACT_TYPE_FIELD_DESC =
      new TField("invitedContactType", (byte) 8, (short) 7);
  private static final TField MSG_COUNT_FIELD_DESC = new TField("msgCount", (byte) 8, (short) 8);
  private static final TField FIRST_MSG_SENT_AT_FIELD_DESC =
      new TField("firstMsgSentAt", (byte) 10, (short) 9);
  private static final TField CREATED_FIELD_DESC = new TField("created", (byte) 10, (short) 10);
  private static final TField THREAD_ID_FIELD_DESC = new TField("threadId", (byte) 10, (short) 11);

  /**
   * id is field 1, a string. Null means unset, which keeps it out of write and equals.
   */
  private String id;
  /**
   * The six numeric fields map to __isset_vector slots in wire order: senderUserId 0,
   * invitedIdentityId 1, msgCount 2, firstMsgSentAt 3, created 4, threadId 5. Each isSet method
   * and each IsSet setter must use the same slot, or one field's presence would follow another's.
   */
  private int senderUserId;
  private String senderFullName;
  /**
   * Raw bytes, read and written as binary under type code 11, the same code strings use. equals
   * compares them by content, not by reference.
   */
  private byte[] senderPhoto;
  private long invitedIdentityId;
  private String invitedContactId;
  /**
   * Travels on the wire as an int. write sends getValue, and read maps the int back through
   * ContactType.findByValue.
   */
  private ContactType invitedContactType;
  private int msgCount;
  private long firstMsgSentAt;
  private long created;
  private long threadId;

  // tracks which primitive fields have been assigned
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Compares the eleven fields in id order. A field that is set on one side only ends the check
   * with false, a field set on both sides must match, and a field unset on both sides is skipped.
   * Unset numeric fields are not compared, even when their stored numbers differ.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof MessagingInvitation))
      return false;
    // The type test runs before this identity shortcut, so a null argument has already returned
    // false.
    if (this == o)
      return true;

    MessagingInvitation that = (MessagingInvitation) o;

    boolean this_present_id = true && (this.isSetId());
    boolean that_present_id = true && (that.isSetId());
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      // Both sides are non-null at this point, because presence for a String field means non-null.
      if (!this.id.equals(that.id))
        return false;
    }

    boolean this_present_senderUserId = true && (this.isSetSenderUserId());
    boolean that_present_senderUserId = true && (that.isSetSenderUserId());
    if (this_present_senderUserId || that_present_senderUserId) {
      if (!(this_present_senderUserId && that_present_senderUserId))
        return false;
      if (this.senderUserId != that.senderUserId)
        return false;
    }

    boolean this_present_senderFullName = true && (this.isSetSenderFullName());
    boolean that_present_senderFullName = true && (that.isSetSenderFullName());
    if (this_present_senderFullName || that_present_senderFullName) {
      if (!(this_present_senderFullName && that_present_senderFullName))
        return false;
      if (!this.senderFullName.equals(that.senderFullName))
        return false;
    }

    boolean this_present_senderPhoto = true && (this.isSetSenderPhoto());
    boolean that_present_senderPhoto = true && (that.isSetSenderPhoto());
    if (this_present_senderPhoto || that_present_senderPhoto) {
      if (!(this_present_senderPhoto && that_present_senderPhoto))
        return false;
      // A result of 0 means the arrays hold the same bytes, so two separate arrays with equal
      // contents count as equal.
      if (0 != TBaseHelper.compareTo(this.senderPhoto, that.senderPhoto))
        return false;
    }

    boolean this_present_invitedIdentityId = true && (this.isSetInvitedIdentityId());
    boolean that_present_invitedIdentityId = true && (that.isSetInvitedIdentityId());
    if (this_present_invitedIdentityId || that_present_invitedIdentityId) {
      if (!(this_present_invitedIdentityId && that_present_invitedIdentityId))
        return false;
      if (this.invitedIdentityId != that.invitedIdentityId)
        return false;
    }

    boolean this_present_invitedContactId = true && (this.isSetInvitedContactId());
    boolean that_present_invitedContactId = true && (that.isSetInvitedContactId());
    if (this_present_invitedContactId || that_present_invitedContactId) {
      if (!(this_present_invitedContactId && that_present_invitedContactId))
        return false;
      if (!this.invitedContactId.equals(that.invitedContactId))
        return false;
    }

    boolean this_present_invitedContactType = true && (this.isSetInvitedContactType());
    boolean that_present_invitedContactType = true && (that.isSetInvitedContactType());
    if (this_present_invitedContactType || that_present_invitedContactType) {
      if (!(this_present_invitedContactType && that_present_invitedContactType))
        return false;
      if (!this.invitedContactType.equals(that.invitedContactType))
        return false;
    }

    // For example, if this object has msgCount set to 3 and the other has it unset, equals returns
    // false here even when every other field matches.
    boolean this_present_msgCount = true && (this.isSetMsgCount());
    boolean that_present_msgCount = true && (that.isSetMsgCount());
    if (this_present_msgCount || that_present_msgCount) {
      if (!(this_present_msgCount && that_present_msgCount))
        return false;
      if (this.msgCount != that.msgCount)
        return false;
    }

    boolean this_present_firstMsgSentAt = true && (this.isSetFirstMsgSentAt());
    boolean that_present_firstMsgSentAt = true && (that.isSetFirstMsgSentAt());
    if (this_present_firstMsgSentAt || that_present_firstMsgSentAt) {
      if (!(this_present_firstMsgSentAt && that_present_firstMsgSentAt))
        return false;
      if (this.firstMsgSentAt != that.firstMsgSentAt)
        return false;
    }

    boolean this_present_created = true && (this.isSetCreated());
    boolean that_present_created = true && (that.isSetCreated());
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created))
        return false;
      if (this.created != that.created)
        return false;
    }

    boolean this_present_threadId = true && (this.isSetThreadId());
    boolean that_present_threadId = true && (that.isSetThreadId());
    if (this_present_threadId || that_present_threadId) {
      if (!(this_present_threadId && that_present_threadId))
        return false;
      if (this.threadId != that.threadId)
        return false;
    }

    return true;
  }

  /**
   * A constant 0 satisfies the equals contract for every pair, but it puts every instance in one
   * hash bucket.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  public long getCreated() {
    return this.created;
  }

  public long getFirstMsgSentAt() {
    return this.firstMsgSentAt;
  }

  public String getId() {
    return this.id;
  }

  public String getInvitedContactId() {
    return this.invitedContactId;
  }

  /**
   * @see com.evernote.account.ContactType
   */
  public ContactType getInvitedContactType() {
    return this.invitedContactType;
  }

  public long getInvitedIdentityId() {
    return this.invitedIdentityId;
  }

  public int getMsgCount() {
    return this.msgCount;
  }

  public String getSenderFullName() {
    return this.senderFullName;
  }

  /**
   * Returns the stored array itself, so changes made through it alter this object.
   */
  public byte[] getSenderPhoto() {
    return this.senderPhoto;
  }

  public int getSenderUserId() {
    return this.senderUserId;
  }

  public long getThreadId() {
    return this.threadId;
  }

  /**
   * Returns true if field created is set (has been assigned a value) and false otherwise
   */
  public boolean isSetCreated() {
    return __isset_vector[4];
  }

  /**
   * Returns true if field firstMsgSentAt is set (has been assigned a value) and false otherwise
   */
  public boolean isSetFirstMsgSentAt() {
    return __isset_vector[3];
  }

  /**
   * Returns true if field id is set (has been assigned a value) and false otherwise
   */
  public boolean isSetId() {
    return this.id != null;
  }

  /**
   * Returns true if field invitedContactId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetInvitedContactId() {
    return this.invitedContactId != null;
  }

  /**
   * Returns true if field invitedContactType is set (has been assigned a value) and false otherwise
   */
  public boolean isSetInvitedContactType() {
    return this.invitedContactType != null;
  }

  /**
   * Returns true if field invitedIdentityId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetInvitedIdentityId() {
    return __isset_vector[1];
  }

  /**
   * Returns true if field msgCount is set (has been assigned a value) and false otherwise
   */
  public boolean isSetMsgCount() {
    return __isset_vector[2];
  }

  /**
   * Returns true if field senderFullName is set (has been assigned a value) and false otherwise
   */
  public boolean isSetSenderFullName() {
    return this.senderFullName != null;
  }

  /**
   * Returns true if field senderPhoto is set (has been assigned a value) and false otherwise
   */
  public boolean isSetSenderPhoto() {
    return this.senderPhoto != null;
  }

  /**
   * Returns true if field senderUserId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetSenderUserId() {
    return __isset_vector[0];
  }

  /**
   * Returns true if field threadId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetThreadId() {
    return __isset_vector[5];
  }

  /**
   * Loops over incoming fields until a stop field of type 0. Each known id is taken only if its
   * type code matches: 11 for strings and the photo, 8 for i32 values and the contact type, 10 for
   * i64 values. A mismatched type or an unknown id goes through TProtocolUtil.skip, which consumes
   * that field so parsing continues at the next header. Fields missing from the input keep their
   * previous values, because nothing is reset before the loop, and a repeated id keeps its last
   * value.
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
        case 1: // ID
          if (field.type == 11) {
            this.id = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // SENDER_USER_ID
          if (field.type == 8) {
            this.senderUserId = iprot.readI32();
            // Each numeric field raises its flag right after reading the value, so even a wire
            // value of 0, which equals the default, still counts as present.
            this.setSenderUserIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // SENDER_FULL_NAME
          if (field.type == 11) {
            this.senderFullName = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // SENDER_PHOTO
          if (field.type == 11) {
            // readBinary yields the raw bytes rather than decoding a string, although field 4
            // shares type code 11 with strings.
            this.senderPhoto = iprot.readBinary();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // INVITED_IDENTITY_ID
          if (field.type == 10) {
            this.invitedIdentityId = iprot.readI64();
            this.setInvitedIdentityIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // INVITED_CONTACT_ID
          if (field.type == 11) {
            this.invitedContactId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // INVITED_CONTACT_TYPE
          if (field.type == 8) {
            // The wire carries the contact type's int value, and findByValue maps it back to a
            // ContactType.
            this.invitedContactType = ContactType.findByValue(iprot.readI32());
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // MSG_COUNT
          if (field.type == 8) {
            this.msgCount = iprot.readI32();
            this.setMsgCountIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // FIRST_MSG_SENT_AT
          if (field.type == 10) {
            this.firstMsgSentAt = iprot.readI64();
            this.setFirstMsgSentAtIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // CREATED
          if (field.type == 10) {
            this.created = iprot.readI64();
            this.setCreatedIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // THREAD_ID
          if (field.type == 10) {
            this.threadId = iprot.readI64();
            this.setThreadIdIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Ids outside 1 to 11 are skipped whatever their type, which leaves the stream at the next
        // field header.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Each numeric setter stores the value and raises its flag in one step, so a value set here is
   * written and compared afterwards.
   */
  public void setCreated(long created) {
    this.created = created;
    this.setCreatedIsSet(true);
  }

  /**
   * Passing false keeps the stored number, but write then omits it and equals ignores it. Passing
   * true marks whatever number is stored as present, which is 0 if none was ever assigned.
   */
  public void setCreatedIsSet(boolean value) {
    this.__isset_vector[4] = value;
  }

  public void setFirstMsgSentAt(long firstMsgSentAt) {
    this.firstMsgSentAt = firstMsgSentAt;
    this.setFirstMsgSentAtIsSet(true);
  }

  public void setFirstMsgSentAtIsSet(boolean value) {
    this.__isset_vector[3] = value;
  }

  /**
   * Passing null leaves id unset, so write omits field 1.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Only false has an effect, and it clears id. Passing true does nothing, because presence of a
   * String field just means non-null.
   */
  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  public void setInvitedContactId(String invitedContactId) {
    this.invitedContactId = invitedContactId;
  }

  public void setInvitedContactIdIsSet(boolean value) {
    if (!value) {
      this.invitedContactId = null;
    }
  }

  /**
   * @see com.evernote.account.ContactType
   */
  public void setInvitedContactType(ContactType invitedContactType) {
    this.invitedContactType = invitedContactType;
  }

  public void setInvitedContactTypeIsSet(boolean value) {
    if (!value) {
      this.invitedContactType = null;
    }
  }

  public void setInvitedIdentityId(long invitedIdentityId) {
    this.invitedIdentityId = invitedIdentityId;
    this.setInvitedIdentityIdIsSet(true);
  }

  public void setInvitedIdentityIdIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public void setMsgCount(int msgCount) {
    this.msgCount = msgCount;
    this.setMsgCountIsSet(true);
  }

  public void setMsgCountIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public void setSenderFullName(String senderFullName) {
    this.senderFullName = senderFullName;
  }

  public void setSenderFullNameIsSet(boolean value) {
    if (!value) {
      this.senderFullName = null;
    }
  }

  /**
   * Stores the caller's array reference, so later writes to that array show up in this object.
   */
  public void setSenderPhoto(byte[] senderPhoto) {
    this.senderPhoto = senderPhoto;
  }

  public void setSenderPhotoIsSet(boolean value) {
    if (!value) {
      this.senderPhoto = null;
    }
  }

  public void setSenderUserId(int senderUserId) {
    this.senderUserId = senderUserId;
    this.setSenderUserIdIsSet(true);
  }

  public void setSenderUserIdIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public void setThreadId(long threadId) {
    this.threadId = threadId;
    this.setThreadIdIsSet(true);
  }

  public void setThreadIdIsSet(boolean value) {
    this.__isset_vector[5] = value;
  }

  /**
   * Requires a TBinaryProtocol, or the cast throws ClassCastException. Writes each present field
   * in id order 1 to 11, with its descriptor and then its value, and finishes with the stop byte;
   * unset fields take no bytes. For example, an invitation with only id and created set writes
   * field 1, then field 10, then the stop byte.
   */
  public void write(TProtocol oprot) throws TException {
    TBinaryProtocol writer = (TBinaryProtocol)oprot;

    if (this.isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
    }
    if (this.isSetSenderUserId()) {
      oprot.writeFieldBegin(SENDER_USER_ID_FIELD_DESC);
      oprot.writeI32(this.senderUserId);
    }
    if (this.isSetSenderFullName()) {
      oprot.writeFieldBegin(SENDER_FULL_NAME_FIELD_DESC);
      oprot.writeString(this.senderFullName);
    }
    if (this.isSetSenderPhoto()) {
      oprot.writeFieldBegin(SENDER_PHOTO_FIELD_DESC);
      oprot.writeBinary(this.senderPhoto);
    }
    if (this.isSetInvitedIdentityId()) {
      oprot.writeFieldBegin(INVITED_IDENTITY_ID_FIELD_DESC);
      oprot.writeI64(this.invitedIdentityId);
    }
    if (this.isSetInvitedContactId()) {
      oprot.writeFieldBegin(INVITED_CONTACT_ID_FIELD_DESC);
      oprot.writeString(this.invitedContactId);
    }
    if (this.isSetInvitedContactType()) {
      oprot.writeFieldBegin(INVITED_CONTACT_TYPE_FIELD_DESC);
      // The contact type goes out as its int value under the i32 code 8, which read expects for
      // field 7.
      oprot.writeI32(this.invitedContactType.getValue());
    }
    if (this.isSetMsgCount()) {
      oprot.writeFieldBegin(MSG_COUNT_FIELD_DESC);
      oprot.writeI32(this.msgCount);
    }
    if (this.isSetFirstMsgSentAt()) {
      oprot.writeFieldBegin(FIRST_MSG_SENT_AT_FIELD_DESC);
      oprot.writeI64(this.firstMsgSentAt);
    }
    if (this.isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
    }
    if (this.isSetThreadId()) {
      oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
      oprot.writeI64(this.threadId);
    }
    // The stop byte ends the fields, which matches read's check for type 0.
    writer.writeByte((byte) 0);
  }

}
