/*
 * Carries a map from participant id to Contact and reads it from, or writes it to, a TProtocol.
 * The map counts as present when it is non-null, and putToParticipantIdsToContact creates it on
 * first use. read builds the map from field 1 when that field has map type, filling each value
 * through Contact.read. equals treats two absent maps as equal and otherwise defers to Map.equals.
 */
package com.evernote.message;

import com.evernote.account.Contact;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UpdateParticipantsResult implements Serializable {
  private Map<Long, Contact> participantIdsToContact;

  private static final TStruct structDesc = new TStruct("UpdateParticipantsResult");
  private static final TField participantIdsToContactField = new TField("participantIdsToContact", (byte)13, (short)1);

  public Map<Long, Contact> getParticipantIdsToContact() {
    return this.participantIdsToContact;
  }

  public void setParticipantIdsToContact(Map<Long, Contact> participantIdsToContact) {
    this.participantIdsToContact = participantIdsToContact;
  }

  // Returns true if field participantIdsToContact is set (has been assigned a value) and false otherwise
  public boolean isSetParticipantIdsToContact() {
    return this.participantIdsToContact != null;
  }

  public void setParticipantIdsToContactIsSet(boolean value) {
    if (!value) {
      this.participantIdsToContact = null;
    }
  }

  /**
   * The map is created on the first put. A repeated key replaces the earlier Contact.
   */
  public void putToParticipantIdsToContact(long key, Contact val) {
    if (this.participantIdsToContact == null) {
      this.participantIdsToContact = new HashMap<Long, Contact>();
    }
    this.participantIdsToContact.put(key, val);
  }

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
        case 1: // PARTICIPANT_IDS_TO_CONTACT
          if (__field.type == TType.MAP) {
            {
              TMap map = iprot.readMapBegin();
              // A new map replaces any map already held. The capacity is twice the incoming count:
              // for example, 3 entries give 6, which HashMap rounds up to 8, so all 3 fit without
              // a rehash.
              this.participantIdsToContact = new HashMap<Long, Contact>(2*map.size);
              for (int i = 0; i < map.size; ++i)
              {
                long participantId;
                Contact contact;
                // Each entry is read as the key followed by its Contact struct. This is the same
                // order write uses.
                participantId = iprot.readI64();
                contact = new Contact();
                contact.read(iprot);
                // If the input repeats a participant id, the later Contact overwrites the earlier
                // one.
                this.participantIdsToContact.put(participantId, contact);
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
    if (this.participantIdsToContact != null) {
      if (isSetParticipantIdsToContact()) {
        oprot.writeFieldBegin(participantIdsToContactField);
        {
          // map header: key type, value type, size
          oprot.writeByte(TType.I64);
          oprot.writeByte(TType.STRUCT);
          oprot.writeI32(this.participantIdsToContact.size());
          
          // Entries are written in the map's iteration order, which a HashMap doesn't fix. The
          // order on the wire can therefore vary between runs.
          for (Map.Entry<Long, Contact> entry : this.participantIdsToContact.entrySet())
          {
            oprot.writeI64(entry.getKey());
            entry.getValue().write(oprot);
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
    if (!(that instanceof UpdateParticipantsResult))
      return false;
    if (this == that)
      return true;

    UpdateParticipantsResult thatUpdateParticipantsResult = (UpdateParticipantsResult)that;

    boolean this_present_participantIdsToContact = true && this.isSetParticipantIdsToContact();
    boolean that_present_participantIdsToContact = true && thatUpdateParticipantsResult.isSetParticipantIdsToContact();
    if (this_present_participantIdsToContact || that_present_participantIdsToContact) {
      if (!(this_present_participantIdsToContact && that_present_participantIdsToContact))
        return false;
      // Map.equals compares entries by key and by each value's equals, regardless of the map's
      // implementation or order.
      if (!this.participantIdsToContact.equals(thatUpdateParticipantsResult.participantIdsToContact))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

}
