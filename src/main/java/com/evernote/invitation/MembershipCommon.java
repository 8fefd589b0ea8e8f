/*
 * Holds the shared fields of a membership record (guid, recipient type and id, sharer and
 * entity-owner ids, and two service timestamps) and moves them to and from a Thrift protocol
 * stream. Presence is tracked in two ways: guid and recipientType count as set when non-null,
 * while each of the five primitive fields has a flag in a boolean array that its setter raises.
 * read fills fields as it meets their ids, and write emits only the fields marked present, so
 * these flags decide both what is serialized and what equals compares. write casts its protocol to
 * TBinaryProtocol, so callers must pass a binary protocol.
 */
package com.evernote.invitation;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class MembershipCommon implements Serializable {
   private static final TStruct structDesc = new TStruct("MembershipCommon");
   /**
    * Each descriptor pairs a wire field id with its Thrift type, and the switch in read must use
    * the same pairs; for example, id 7 carries entityOwnerId as an i32. Ids 5, 6 and 8 have no
    * descriptor here.
    */
   private static final TField guidDesc = new TField("guid", TType.STRING, (short)1);
   private static final TField recipientTypeDesc = new TField("recipientType", TType.I32, (short)2);
   private static final TField recipientIdDesc = new TField("recipientId", TType.I64, (short)3);
   private static final TField sharerUserIdDesc = new TField("sharerUserId", TType.I32, (short)4);
   private static final TField entityOwnerIdDesc = new TField("entityOwnerId", TType.I32, (short)7);
   private static final TField serviceCreatedDesc = new TField("serviceCreated", TType.I64, (short)9);
   private static final TField serviceUpdatedDesc = new TField("serviceUpdated", TType.I64, (short)10);
   private int entityOwnerId;
   private String guid;
   private long recipientId;
   private RecipientType recipientType;
   private long serviceCreated;
   private long serviceUpdated;
   private int sharerUserId;
   /**
    * One presence flag per primitive field: index 0 is recipientId, 1 sharerUserId, 2
    * entityOwnerId, 3 serviceCreated and 4 serviceUpdated. A primitive cannot be null, so without
    * these flags an unset 0 and an assigned 0 would look the same.
    */
   private boolean[] __isset_vector = new boolean[5];

   @Override
   public boolean equals(Object that) {
      // A null argument fails instanceof, so equals(null) returns false.
      if(!(that instanceof MembershipCommon)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         MembershipCommon that1 = (MembershipCommon)that;
         // Every field follows the same rule: absent on both sides passes, present on only one
         // side fails, and present on both compares the values.
         boolean this_present_guid = true && this.isSetGuid();
         boolean that_present_guid = true && that1.isSetGuid();
         if((this_present_guid || that_present_guid) && (!this_present_guid || !that_present_guid || !this.guid.equals(that1.guid))) {
            return false;
         } else {
            boolean this_present_recipientType = true && this.isSetRecipientType();
            boolean that_present_recipientType = true && that1.isSetRecipientType();
            if((this_present_recipientType || that_present_recipientType) && (!this_present_recipientType || !that_present_recipientType || !this.recipientType.equals(that1.recipientType))) {
               return false;
            } else {
               boolean this_present_recipientId = true && this.isSetRecipientId();
               boolean that_present_recipientId = true && that1.isSetRecipientId();
               // Primitive values are compared only when both flags are set, so two objects whose
               // recipientId flags were cleared compare equal even if one still holds 5 and the
               // other 9.
               if((this_present_recipientId || that_present_recipientId) && (!this_present_recipientId || !that_present_recipientId || this.recipientId != that1.recipientId)) {
                  return false;
               } else {
                  boolean this_present_sharerUserId = true && this.isSetSharerUserId();
                  boolean that_present_sharerUserId = true && that1.isSetSharerUserId();
                  if((this_present_sharerUserId || that_present_sharerUserId) && (!this_present_sharerUserId || !that_present_sharerUserId || this.sharerUserId != that1.sharerUserId)) {
                     return false;
                  } else {
                     boolean this_present_entityOwnerId = true && this.isSetEntityOwnerId();
                     boolean that_present_entityOwnerId = true && that1.isSetEntityOwnerId();
                     if((this_present_entityOwnerId || that_present_entityOwnerId) && (!this_present_entityOwnerId || !that_present_entityOwnerId || this.entityOwnerId != that1.entityOwnerId)) {
                        return false;
                     } else {
                        boolean this_present_serviceCreated = true && this.isSetServiceCreated();
                        boolean that_present_serviceCreated = true && that1.isSetServiceCreated();
                        if((this_present_serviceCreated || that_present_serviceCreated) && (!this_present_serviceCreated || !that_present_serviceCreated || this.serviceCreated != that1.serviceCreated)) {
                           return false;
                        } else {
                           boolean this_present_serviceUpdated = true && this.isSetServiceUpdated();
                           boolean that_present_serviceUpdated = true && that1.isSetServiceUpdated();
                           if(this_present_serviceUpdated || that_present_serviceUpdated) {
                              if(!this_present_serviceUpdated || !that_present_serviceUpdated) {
                                 return false;
                              }

                              if(this.serviceUpdated != that1.serviceUpdated) {
                                 return false;
                              }
                           }

                           return true;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public int hashCode() {
      // Every instance hashes to 0, which agrees with equals because any two equal objects share
      // that code; hash-based collections then fall back on equals to tell instances apart.
      return 0;
   }

   public int getEntityOwnerId() {
      return this.entityOwnerId;
   }

   /**
    * Assigning the value also raises its presence flag, so write emits field 7 after this call
    * even when the value is 0.
    */
   public void setEntityOwnerId(int entityOwnerId) {
      this.entityOwnerId = entityOwnerId;
      this.setEntityOwnerIdIsSet(true);
   }

   public boolean isSetEntityOwnerId() {
      return this.__isset_vector[2];
   }

   /**
    * Clearing the flag leaves the stored int in place; getEntityOwnerId still returns it, but
    * equals and write ignore it.
    */
   public void setEntityOwnerIdIsSet(boolean value) {
      this.__isset_vector[2] = value;
   }

   public String getGuid() {
      return this.guid;
   }

   /**
    * Passing null is how guid becomes unset, since isSetGuid derives presence from nullness rather
    * than from a flag.
    */
   public void setGuid(String guid) {
      this.guid = guid;
   }

   public boolean isSetGuid() {
      return this.guid != null;
   }

   /**
    * Passing true does nothing, because presence follows from a non-null guid; only false has an
    * effect, and it drops the value.
    */
   public void setGuidIsSet(boolean value) {
      if(!value) {
         this.guid = null;
      }

   }

   public long getRecipientId() {
      return this.recipientId;
   }

   public void setRecipientId(long recipientId) {
      this.recipientId = recipientId;
      this.setRecipientIdIsSet(true);
   }

   public boolean isSetRecipientId() {
      return this.__isset_vector[0];
   }

   public void setRecipientIdIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public RecipientType getRecipientType() {
      return this.recipientType;
   }

   public void setRecipientType(RecipientType recipientType) {
      this.recipientType = recipientType;
   }

   public boolean isSetRecipientType() {
      return this.recipientType != null;
   }

   /**
    * As with guid, only false acts here, clearing recipientType to null.
    */
   public void setRecipientTypeIsSet(boolean value) {
      if(!value) {
         this.recipientType = null;
      }

   }

   public long getServiceCreated() {
      return this.serviceCreated;
   }

   public void setServiceCreated(long serviceCreated) {
      this.serviceCreated = serviceCreated;
      this.setServiceCreatedIsSet(true);
   }

   public boolean isSetServiceCreated() {
      return this.__isset_vector[3];
   }

   public void setServiceCreatedIsSet(boolean value) {
      this.__isset_vector[3] = value;
   }

   public long getServiceUpdated() {
      return this.serviceUpdated;
   }

   public void setServiceUpdated(long serviceUpdated) {
      this.serviceUpdated = serviceUpdated;
      this.setServiceUpdatedIsSet(true);
   }

   public boolean isSetServiceUpdated() {
      return this.__isset_vector[4];
   }

   public void setServiceUpdatedIsSet(boolean value) {
      this.__isset_vector[4] = value;
   }

   public int getSharerUserId() {
      return this.sharerUserId;
   }

   public void setSharerUserId(int sharerUserId) {
      this.sharerUserId = sharerUserId;
      this.setSharerUserIdIsSet(true);
   }

   public boolean isSetSharerUserId() {
      return this.__isset_vector[1];
   }

   public void setSharerUserIdIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   /**
    * Reads field headers until a STOP type, assigning each known id whose wire type matches and
    * skipping everything else. Fields missing from the stream keep whatever this object already
    * held, so reading into a reused instance can mix old and new values.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == TType.STOP) {
            return;
         }

         switch(field.id) {
         case 1:
            if(field.type == TType.STRING) {
               this.guid = iprot.readString();
            } else {
               // A type mismatch is skipped instead of raising an error, so a field 1 of the wrong
               // type leaves guid unchanged. The depth limit of Integer.MAX_VALUE lets nested
               // values of any depth be skipped whole.
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 2:
            if(field.type == TType.I32) {
               // The wire carries an int that findByValue turns into the enum, and presence then
               // depends only on that result being non-null.
               this.recipientType = RecipientType.findByValue(iprot.readI32());
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 3:
            if(field.type == TType.I64) {
               this.recipientId = iprot.readI64();
               this.setRecipientIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 4:
            if(field.type == TType.I32) {
               this.sharerUserId = iprot.readI32();
               this.setSharerUserIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         // Ids 5, 6 and 8, and any id not listed, are skipped whatever their type, so such fields
         // sent by a peer are dropped rather than rejected.
         case 5:
         case 6:
         case 8:
         default:
            TProtocolUtil.skip(iprot, field.type, 2147483647);
            break;
         case 7:
            if(field.type == TType.I32) {
               this.entityOwnerId = iprot.readI32();
               this.setEntityOwnerIdIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 9:
            if(field.type == TType.I64) {
               this.serviceCreated = iprot.readI64();
               this.setServiceCreatedIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         case 10:
            if(field.type == TType.I64) {
               this.serviceUpdated = iprot.readI64();
               this.setServiceUpdatedIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
            break;
         }
      }
   }

   /**
    * Fields go out in ascending id order (1, 2, 3, 4, 7, 9, 10), each only when present, followed
    * by a single STOP byte.
    */
   public void write(TProtocol oprot) throws TException {
      if(this.guid != null && this.isSetGuid()) {
         oprot.writeFieldBegin(guidDesc);
         oprot.writeString(this.guid);
      }

      if(this.recipientType != null && this.isSetRecipientType()) {
         oprot.writeFieldBegin(recipientTypeDesc);
         // The enum is sent as its int from getValue, the same form that read maps back through
         // findByValue.
         oprot.writeI32(this.recipientType.getValue());
      }

      // Presence comes from the flag, so an explicit 0 assigned through setRecipientId is written,
      // while a 0 that was never assigned is not.
      if(this.isSetRecipientId()) {
         oprot.writeFieldBegin(recipientIdDesc);
         oprot.writeI64(this.recipientId);
      }

      if(this.isSetSharerUserId()) {
         oprot.writeFieldBegin(sharerUserIdDesc);
         oprot.writeI32(this.sharerUserId);
      }

      if(this.isSetEntityOwnerId()) {
         oprot.writeFieldBegin(entityOwnerIdDesc);
         oprot.writeI32(this.entityOwnerId);
      }

      if(this.isSetServiceCreated()) {
         oprot.writeFieldBegin(serviceCreatedDesc);
         oprot.writeI64(this.serviceCreated);
      }

      if(this.isSetServiceUpdated()) {
         oprot.writeFieldBegin(serviceUpdatedDesc);
         oprot.writeI64(this.serviceUpdated);
      }

      // field stop marker
      ((TBinaryProtocol)oprot).writeByte(TType.STOP);
   }
}
