/*
 * Holds the single optional byte array of a saveState call and converts it to and from a Thrift
 * protocol. read loops over incoming fields and keeps field 1 only when it has Thrift binary type
 * 11. write emits that field only when the array is non-null and always ends with the stop byte on
 * which read's loop returns. The field counts as set exactly when the array is non-null. The
 * nested enum ties the field to id 1 and the name "state", and the static metadata map is
 * registered with the Thrift metadata registry when the class loads.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SaveStateArgs implements Serializable, Cloneable, Comparable {
   private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("saveState_args");
   private static final com.evernote.thrift.protocol.TField STATE_FIELD_DESC = new com.evernote.thrift.protocol.TField("state", (byte)11, (short)1);
   public static final Map<SaveStateArgs.SaveStateField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;
   /**
    * Null means unset.
    */
   byte[] state;

   static {
      EnumMap map = new EnumMap(SaveStateArgs.SaveStateField.class);
      map.put(SaveStateArgs.SaveStateField.STATE, new com.evernote.thrift.meta_data.FieldMetaData("state", (byte)3, new com.evernote.thrift.meta_data.FieldValueMetaData((byte)11)));
      metaDataMap = Collections.unmodifiableMap(map);
      com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(SaveStateArgs.class, metaDataMap);
   }

   public SaveStateArgs() {
   }

   /**
    * Stores the caller's array itself, so later writes into that array change this object's state.
    */
   public SaveStateArgs(byte[] state) {
      this();
      this.state = state;
   }

   /**
    * Allocates a new array of the same length and copies every byte, so the copy shares no storage
    * with the source; an unset source leaves this one unset.
    */
   public SaveStateArgs(SaveStateArgs other) {
      if (other.isSetState()) {
         byte[] copy = new byte[other.state.length];
         this.state = copy;
         byte[] source = other.state;
         System.arraycopy(source, 0, copy, 0, source.length);
      }
   }

   public void clear() {
      this.state = null;
   }

   /**
    * Unset sorts before set (this unset, other set gives -1); with both set, the Thrift helper's
    * byte array comparison decides, and both unset gives 0.
    */
   public int compareTo(SaveStateArgs other) {
      if (!SaveStateArgs.class.equals(other.getClass())) {
         return SaveStateArgs.class.getName().compareTo(SaveStateArgs.class.getName());
      } else {
         int result = Boolean.valueOf(this.isSetState()).compareTo(other.isSetState());
         if (result != 0) {
            return result;
         } else {
            return this.isSetState() ? com.evernote.thrift.TBaseHelper.compareTo(this.state, other.state) : 0;
         }
      }
   }

   public int compareTo(Object other) {
      return this.compareTo((SaveStateArgs)other);
   }

   public SaveStateArgs deepCopy() {
      return new SaveStateArgs(this);
   }

   /**
    * Equality rests on the helper's comparison returning 0, not on array identity, so two distinct
    * arrays are compared by their bytes.
    */
   public boolean equals(Object object) {
      if (!(object instanceof SaveStateArgs)) {
         return false;
      } else if (this == object) {
         return true;
      } else {
         SaveStateArgs other = (SaveStateArgs)object;
         boolean thisSet = this.isSetState();
         boolean otherSet = other.isSetState();
         if (!thisSet && !otherSet) {
            return true;
         } else if (!thisSet || !otherSet) {
            return false;
         } else {
            return com.evernote.thrift.TBaseHelper.compareTo(this.state, other.state) != 0 ? false : true;
         }
      }
   }

   public SaveStateArgs.SaveStateField fieldForId(int id) {
      return SaveStateArgs.SaveStateField.findByThriftId(id);
   }

   /**
    * A null field throws NullPointerException at ordinal(); STATE is the only constant and has
    * ordinal 0, so the throw is never reached with a constant of this enum.
    */
   public Object getFieldValue(SaveStateArgs.SaveStateField field) {
      if (field.ordinal() != 0) {
         throw new IllegalStateException();
      } else {
         return this.getState();
      }
   }

   public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
      return this.getFieldValue((SaveStateArgs.SaveStateField)field);
   }

   public byte[] getState() {
      return this.state;
   }

   /**
    * A null field is rejected with IllegalArgumentException before the STATE check.
    */
   public boolean isSet(SaveStateArgs.SaveStateField field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else if (field != SaveStateArgs.SaveStateField.STATE) {
         throw new IllegalStateException();
      } else {
         return this.isSetState();
      }
   }

   public boolean isSet(com.evernote.thrift.TFieldIdEnum field) {
      return this.isSet((SaveStateArgs.SaveStateField)field);
   }

   public boolean isSetState() {
      return this.state != null;
   }

   /**
    * Field 1 with any type other than 11, and every other id, is skipped. If field 1 appears more
    * than once, the last one read wins, and when it is absent the earlier array stays.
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
         } else if (type != 11) {
            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
         } else {
            this.state = protocol.readBinary();
         }
      }
   }

   /**
    * Unlike getFieldValue, this ignores an unexpected field without an exception; null unsets, and
    * any other value must be a byte array or the cast throws ClassCastException.
    */
   public void setFieldValue(SaveStateArgs.SaveStateField field, Object value) {
      if (field.ordinal() != 0) {
         return;
      }

      if (value == null) {
         this.unsetState();
      } else {
         this.setState((byte[])value);
      }
   }

   public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
      this.setFieldValue((SaveStateArgs.SaveStateField)field, value);
   }

   public void setState(byte[] state) {
      this.state = state;
   }

   /**
    * Only false clears the array; true changes nothing.
    */
   public void setStateIsSet(boolean isSet) {
      if (!isSet) {
         this.state = null;
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = TextHelpers.newBuilder("saveState_args(", "state:");
      byte[] state = this.state;
      if (state == null) {
         builder.append("null");
      } else {
         // Formats the bytes through the Thrift helper instead of appending the array, whose own
         // toString shows only its type and identity hash.
         com.evernote.thrift.TBaseHelper.toString(state, builder);
      }

      builder.append(")");
      return builder.toString();
   }

   public void unsetState() {
      this.state = null;
   }

   /**
    * An unset array writes only the stop byte; the protocol must be a TBinaryProtocol because the
    * final byte goes through a cast to it.
    */
   public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
      if (this.state != null) {
         protocol.writeFieldBegin(STATE_FIELD_DESC);
         protocol.writeBinary(this.state);
      }

      // field stop marker
      ((com.evernote.thrift.protocol.TBinaryProtocol)protocol).writeByte((byte)0);
   }

   /**
    * Every instance returns the same constant, so arrays that equals finds equal by content always
    * share a hash code.
    */
   @Override
   public int hashCode() {
      return 0;
   }

   public static enum SaveStateField implements com.evernote.thrift.TFieldIdEnum {
      STATE((short)1, "state");

      private static final Map<String, SaveStateArgs.SaveStateField> BY_NAME;
      private final String _fieldName;
      private final short _thriftId;

      static {
         BY_NAME = new HashMap();
         Iterator iterator = EnumSet.allOf(SaveStateArgs.SaveStateField.class).iterator();

         while (iterator.hasNext()) {
            SaveStateArgs.SaveStateField field = (SaveStateArgs.SaveStateField)iterator.next();
            BY_NAME.put(field.getFieldName(), field);
         }
      }

      private SaveStateField(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public static SaveStateArgs.SaveStateField findByName(String name) {
         return (SaveStateArgs.SaveStateField)BY_NAME.get(name);
      }

      /**
       * Any id other than 1 returns null; findByThriftIdOrThrow turns that null into an
       * IllegalArgumentException.
       */
      public static SaveStateArgs.SaveStateField findByThriftId(int id) {
         return id != 1 ? null : STATE;
      }

      public static SaveStateArgs.SaveStateField findByThriftIdOrThrow(int id) {
         SaveStateArgs.SaveStateField field = findByThriftId(id);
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
