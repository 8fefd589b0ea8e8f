/*
 * Carries the result of creating a message thread (a message id, a thread id and a list of
 * participant ids) and reads and writes it over a Thrift protocol. The two long ids record
 * presence in a flag array that their setters raise, while the list counts as present whenever it
 * is non-null, including when it is empty. read and write use raw Thrift type codes (10 for i64,
 * 15 for list, 0 for stop). write builds the list header by hand through a TBinaryProtocol cast,
 * so it needs a binary protocol.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateMessageThreadResult implements Serializable {
   private static final TStruct structDesc = new TStruct("CreateMessageThreadResult");
   private static final TField messageIdDesc = new TField("messageId", (byte)10, (short)1);
   private static final TField messageThreadIdDesc = new TField("messageThreadId", (byte)10, (short)2);
   private static final TField participantIdsDesc = new TField("participantIds", (byte)15, (short)3);
   private long messageId;
   private long messageThreadId;
   private List<Long> participantIds;
   /**
    * Index 0 flags messageId and index 1 flags messageThreadId; the list needs no flag because
    * null marks it absent.
    */
   private boolean[] __isset_vector = new boolean[2];

   /**
    * Creates the list on first use, so adding to an unset result makes participantIds present;
    * each long is boxed before it is stored.
    */
   public void addToParticipantIds(long elem) {
      if(this.participantIds == null) {
         this.participantIds = new ArrayList();
      }

      this.participantIds.add(Long.valueOf(elem));
   }

   @Override
   public boolean equals(Object that) {
      if(!(that instanceof CreateMessageThreadResult)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         CreateMessageThreadResult that1 = (CreateMessageThreadResult)that;
         boolean this_present_messageId = true && this.isSetMessageId();
         boolean that_present_messageId = true && that1.isSetMessageId();
         if((this_present_messageId || that_present_messageId) && (!this_present_messageId || !that_present_messageId || this.messageId != that1.messageId)) {
            return false;
         } else {
            boolean this_present_messageThreadId = true && this.isSetMessageThreadId();
            boolean that_present_messageThreadId = true && that1.isSetMessageThreadId();
            if((this_present_messageThreadId || that_present_messageThreadId) && (!this_present_messageThreadId || !that_present_messageThreadId || this.messageThreadId != that1.messageThreadId)) {
               return false;
            } else {
               boolean this_present_participantIds = true && this.isSetParticipantIds();
               boolean that_present_participantIds = true && that1.isSetParticipantIds();
               // The lists are compared with List.equals, so their order and every element must
               // match. An empty list and a null one differ, because an empty list counts as
               // present.
               if(this_present_participantIds || that_present_participantIds) {
                  if(!this_present_participantIds || !that_present_participantIds) {
                     return false;
                  }

                  if(!this.participantIds.equals(that1.participantIds)) {
                     return false;
                  }
               }

               return true;
            }
         }
      }
   }

   @Override
   public int hashCode() {
      // Every instance hashes to 0, which agrees with equals because any two equal objects share
      // that code.
      return 0;
   }

   public long getMessageId() {
      return this.messageId;
   }

   public void setMessageId(long messageId) {
      this.messageId = messageId;
      this.setMessageIdIsSet(true);
   }

   public boolean isSetMessageId() {
      return this.__isset_vector[0];
   }

   public void setMessageIdIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public long getMessageThreadId() {
      return this.messageThreadId;
   }

   public void setMessageThreadId(long messageThreadId) {
      this.messageThreadId = messageThreadId;
      this.setMessageThreadIdIsSet(true);
   }

   public boolean isSetMessageThreadId() {
      return this.__isset_vector[1];
   }

   public void setMessageThreadIdIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   /**
    * Returns the held list itself, so changes made through it alter this object and what write
    * sends.
    */
   public List<Long> getParticipantIds() {
      return this.participantIds;
   }

   /**
    * Keeps the caller's list reference; passing null makes the field absent.
    */
   public void setParticipantIds(List<Long> participantIds) {
      this.participantIds = participantIds;
   }

   public boolean isSetParticipantIds() {
      return this.participantIds != null;
   }

   public void setParticipantIdsIsSet(boolean value) {
      if(!value) {
         this.participantIds = null;
      }

   }

   /**
    * Loops until a type-0 field header, reading the ids it knows when their types match and
    * skipping the rest; fields not in the stream keep their earlier values.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == 0) {
            return;
         }

         switch(field.id) {
         case 1:
            if(field.type == 10) {
               this.messageId = iprot.readI64();
               this.setMessageIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 2:
            if(field.type == 10) {
               this.messageThreadId = iprot.readI64();
               this.setMessageThreadIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 3:
            if(field.type == 15) {
               // Each of the list.size elements is read as an i64, whatever element type the
               // header names. The new list replaces any earlier one, so ids added before read are
               // discarded, and a negative size makes the ArrayList constructor throw
               // IllegalArgumentException.
               TList list = iprot.readListBegin();
               this.participantIds = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  long elem = iprot.readI64();
                  this.participantIds.add(Long.valueOf(elem));
               }
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, field.type, 2147483647);
         }
      }
   }

   public void write(TProtocol oprot) throws TException {
      if(this.isSetMessageId()) {
         oprot.writeFieldBegin(messageIdDesc);
         oprot.writeI64(this.messageId);
      }

      if(this.isSetMessageThreadId()) {
         oprot.writeFieldBegin(messageThreadIdDesc);
         oprot.writeI64(this.messageThreadId);
      }

      // An empty list is still written, as a header with size 0, because presence needs only a
      // non-null reference.
      if(this.participantIds != null && this.isSetParticipantIds()) {
         oprot.writeFieldBegin(participantIdsDesc);
         int size = this.participantIds.size();
         TBinaryProtocol binaryProt = (TBinaryProtocol)oprot;
         // list header: element type (i64) followed by the element count
         binaryProt.writeByte((byte)10);
         binaryProt.writeI32(size);

         for(Long elem : this.participantIds) {
            // Unboxing a null element throws NullPointerException, so the list must not contain
            // nulls when it is written.
            oprot.writeI64(elem.longValue());
         }
      }

      // field stop marker
      ((TBinaryProtocol)oprot).writeByte((byte)0);
   }
}
