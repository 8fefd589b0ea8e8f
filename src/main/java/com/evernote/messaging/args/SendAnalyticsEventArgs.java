/*
 * Carries one optional AnalyticsEvent as the argument of a sendAnalyticsEvent call and moves it
 * through a Thrift protocol. When field 1 arrives with struct type 12, read creates an
 * AnalyticsEvent and has it read its own fields. write hands the protocol to the event's own write
 * after the field header and then closes with the stop byte that ends read's loop. The event
 * counts as set exactly when it is non-null. The nested enum and the static metadata map describe
 * the single field, id 1 named "event", for lookup by id or name and for the Thrift metadata
 * registry.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;
import com.evernote.inappmessage.AnalyticsEvent;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SendAnalyticsEventArgs implements Serializable, Cloneable, Comparable {
   private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("sendAnalyticsEvent_args");
   private static final com.evernote.thrift.protocol.TField EVENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("event", (byte)12, (short)1);
   public static final Map<SendAnalyticsEventArgs.SendAnalyticsEventField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;
   /**
    * Null means unset.
    */
   AnalyticsEvent event;

   static {
      EnumMap map = new EnumMap(SendAnalyticsEventArgs.SendAnalyticsEventField.class);
      map.put(SendAnalyticsEventArgs.SendAnalyticsEventField.EVENT, new com.evernote.thrift.meta_data.FieldMetaData("event", (byte)3, new com.evernote.thrift.meta_data.StructMetaData((byte)12, AnalyticsEvent.class)));
      metaDataMap = Collections.unmodifiableMap(map);
      com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(SendAnalyticsEventArgs.class, metaDataMap);
   }

   public SendAnalyticsEventArgs() {
   }

   /**
    * Keeps the caller's event object itself, not a copy.
    */
   public SendAnalyticsEventArgs(AnalyticsEvent event) {
      this();
      this.event = event;
   }

   /**
    * Builds a new event through AnalyticsEvent's copy constructor, so the copy does not hold the
    * source's event instance; an unset source stays unset.
    */
   public SendAnalyticsEventArgs(SendAnalyticsEventArgs other) {
      if (other.isSetEvent()) {
         this.event = new AnalyticsEvent(other.event);
      }
   }

   public void clear() {
      this.event = null;
   }

   /**
    * Compares the runtime classes of both sides first, so instances of different classes are
    * ordered by class name. Then unset sorts before set (-1 when only other is set), and two set
    * events fall back to AnalyticsEvent's own compareTo.
    */
   public int compareTo(SendAnalyticsEventArgs other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int result = Boolean.valueOf(this.isSetEvent()).compareTo(other.isSetEvent());
         if (result != 0) {
            return result;
         } else if (this.isSetEvent()) {
            result = this.event.compareTo(other.event);
            return result != 0 ? result : result;
         } else {
            return 0;
         }
      }
   }

   public int compareTo(Object other) {
      return this.compareTo((SendAnalyticsEventArgs)other);
   }

   public SendAnalyticsEventArgs deepCopy() {
      return new SendAnalyticsEventArgs(this);
   }

   /**
    * Both unset counts as equal and exactly one unset as not equal; otherwise
    * AnalyticsEvent.equals decides.
    */
   public boolean equals(Object object) {
      if (!(object instanceof SendAnalyticsEventArgs)) {
         return false;
      } else if (this == object) {
         return true;
      } else {
         SendAnalyticsEventArgs other = (SendAnalyticsEventArgs)object;
         boolean thisSet = this.isSetEvent();
         boolean otherSet = other.isSetEvent();
         if (!thisSet && !otherSet) {
            return true;
         } else {
            return !thisSet || !otherSet ? false : this.event.equals(other.event);
         }
      }
   }

   public SendAnalyticsEventArgs.SendAnalyticsEventField fieldForId(int id) {
      return SendAnalyticsEventArgs.SendAnalyticsEventField.findByThriftId(id);
   }

   /**
    * A null field throws NullPointerException at ordinal(); EVENT is the only constant and has
    * ordinal 0.
    */
   public Object getFieldValue(SendAnalyticsEventArgs.SendAnalyticsEventField field) {
      if (field.ordinal() != 0) {
         throw new IllegalStateException();
      } else {
         return this.getEvent();
      }
   }

   public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
      return this.getFieldValue((SendAnalyticsEventArgs.SendAnalyticsEventField)field);
   }

   public AnalyticsEvent getEvent() {
      return this.event;
   }

   /**
    * A null field is rejected with IllegalArgumentException before the EVENT check.
    */
   public boolean isSet(SendAnalyticsEventArgs.SendAnalyticsEventField field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else if (field != SendAnalyticsEventArgs.SendAnalyticsEventField.EVENT) {
         throw new IllegalStateException();
      } else {
         return this.isSetEvent();
      }
   }

   public boolean isSet(com.evernote.thrift.TFieldIdEnum field) {
      return this.isSet((SendAnalyticsEventArgs.SendAnalyticsEventField)field);
   }

   public boolean isSetEvent() {
      return this.event != null;
   }

   /**
    * Skips every id other than 1, and field 1 with any type other than 12. The new event is
    * assigned before it reads, so if its read throws, this object is left holding the partly read
    * event.
    */
   public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
      protocol.readStructBegin();

      while (true) {
         com.evernote.thrift.protocol.TField field = protocol.readFieldBegin();
         byte type = field.type;
         if (type == 0) {
            return;
         }

         if (field.id != 1) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
         } else if (type != 12) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
         } else {
            AnalyticsEvent event = new AnalyticsEvent();
            this.event = event;
            event.read(protocol);
         }
      }
   }

   public void setEvent(AnalyticsEvent event) {
      this.event = event;
   }

   /**
    * Only false has an effect; true cannot make the field set without an event.
    */
   public void setEventIsSet(boolean isSet) {
      if (!isSet) {
         this.event = null;
      }
   }

   /**
    * A field whose ordinal is not 0 is ignored without an exception; null unsets, and any other
    * value must be an AnalyticsEvent or the cast throws ClassCastException.
    */
   public void setFieldValue(SendAnalyticsEventArgs.SendAnalyticsEventField field, Object value) {
      if (field.ordinal() != 0) {
         return;
      }

      if (value == null) {
         this.unsetEvent();
      } else {
         this.setEvent((AnalyticsEvent)value);
      }
   }

   public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
      this.setFieldValue((SendAnalyticsEventArgs.SendAnalyticsEventField)field, value);
   }

   @Override
   public String toString() {
      // Appends the event's own toString, or null when no event is set.
      StringBuilder builder = TextHelpers.newBuilder("sendAnalyticsEvent_args(", "event:");
      AnalyticsEvent event = this.event;
      if (event == null) {
         builder.append("null");
      } else {
         builder.append(event);
      }

      builder.append(")");
      return builder.toString();
   }

   public void unsetEvent() {
      this.event = null;
   }

   /**
    * With no event set, only the stop byte is written; the protocol must be a TBinaryProtocol for
    * the final cast.
    */
   public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
      if (this.event != null) {
         protocol.writeFieldBegin(EVENT_FIELD_DESC);
         // The event serialises its own fields straight after the field 1 header.
         this.event.write(protocol);
      }

      // field stop marker
      ((com.evernote.thrift.protocol.TBinaryProtocol)protocol).writeByte((byte)0);
   }

   /**
    * Every instance returns the same constant, so instances that equals calls equal always share a
    * hash code.
    */
   @Override
   public int hashCode() {
      return 0;
   }

   public static enum SendAnalyticsEventField implements com.evernote.thrift.TFieldIdEnum {
      EVENT((short)1, "event");

      private static final Map<String, SendAnalyticsEventArgs.SendAnalyticsEventField> BY_NAME;
      private final String _fieldName;
      private final short _thriftId;

      static {
         BY_NAME = new HashMap();
         Iterator iterator = EnumSet.allOf(SendAnalyticsEventArgs.SendAnalyticsEventField.class).iterator();

         while (iterator.hasNext()) {
            SendAnalyticsEventArgs.SendAnalyticsEventField field = (SendAnalyticsEventArgs.SendAnalyticsEventField)iterator.next();
            BY_NAME.put(field.getFieldName(), field);
         }
      }

      private SendAnalyticsEventField(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public static SendAnalyticsEventArgs.SendAnalyticsEventField findByName(String name) {
         return (SendAnalyticsEventArgs.SendAnalyticsEventField)BY_NAME.get(name);
      }

      /**
       * Any id other than 1 returns null.
       */
      public static SendAnalyticsEventArgs.SendAnalyticsEventField findByThriftId(int id) {
         return id != 1 ? null : EVENT;
      }

      /**
       * Turns a null lookup into an IllegalArgumentException that names the id; id 2, for example,
       * is rejected.
       */
      public static SendAnalyticsEventArgs.SendAnalyticsEventField findByThriftIdOrThrow(int id) {
         SendAnalyticsEventArgs.SendAnalyticsEventField field = findByThriftId(id);
         if (field == null) {
            throw new IllegalArgumentException(TextHelpers.concatIntBetween("Field ", id, " doesn't exist!"));
         } else {
            return field;
         }
      }

      public String getFieldName() {
         return this._fieldName;
      }

      public short getThriftFieldId() {
         return this._thriftId;
      }
   }
}
