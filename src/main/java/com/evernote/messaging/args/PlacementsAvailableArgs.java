/*
 * Holds the argument list for a placementsAvailable call as one optional list of Placement values
 * and moves it to and from a Thrift protocol. read takes field 1 until it meets a stop field, and
 * write emits field 1 when it is set, followed by a stop byte, so what write produces is what
 * read's loop consumes. The field counts as set exactly when the list is non-null; clear,
 * unsetPlacements and setPlacementsIsSet(false) all null it. The nested enum ties the field to
 * Thrift id 1 and the name "placements", and the static metadata map describes that field to the
 * Thrift metadata registry.
 */
package com.evernote.messaging.args;

import app.text.TextHelpers;
import com.evernote.inappmessage.Placement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlacementsAvailableArgs implements Serializable, Cloneable, Comparable {
   private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("placementsAvailable_args");
   /**
    * Field 1 carries Thrift type code 15, a list, and read checks for the same code before
    * decoding it.
    */
   private static final com.evernote.thrift.protocol.TField PLACEMENTS_FIELD_DESC = new com.evernote.thrift.protocol.TField("placements", (byte)15, (short)1);
   /**
    * Built once in the static block and wrapped unmodifiable, so callers can read the field
    * description but not change it.
    */
   public static final Map<PlacementsAvailableArgs.PlacementsAvailableField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;
   /**
    * Null means unset; there is no separate set flag.
    */
   List<Placement> placements;

   static {
      EnumMap map = new EnumMap(PlacementsAvailableArgs.PlacementsAvailableField.class);
      map.put(
         PlacementsAvailableArgs.PlacementsAvailableField.PLACEMENTS,
         new com.evernote.thrift.meta_data.FieldMetaData("placements", (byte)3, new com.evernote.thrift.meta_data.ListMetaData((byte)15, new com.evernote.thrift.meta_data.EnumMetaData((byte)16, Placement.class)))
      );
      metaDataMap = Collections.unmodifiableMap(map);
      com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(PlacementsAvailableArgs.class, metaDataMap);
   }

   public PlacementsAvailableArgs() {
   }

   /**
    * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
    * list show through this object.
    */
   public PlacementsAvailableArgs(List<Placement> placements) {
      this();
      this.placements = placements;
   }

   public PlacementsAvailableArgs(PlacementsAvailableArgs other) {
      // Copies into a fresh ArrayList, so adding to or removing from either object's list leaves
      // the other alone, while the Placement elements themselves are shared; an unset source
      // leaves this list null.
      if (other.isSetPlacements()) {
         ArrayList list = new ArrayList();
         Iterator iterator = other.placements.iterator();

         while (iterator.hasNext()) {
            Placement placement = (Placement)iterator.next();
            list.add(placement);
         }

         this.placements = list;
      }
   }

   /**
    * Creates the list on first use, so adding to an unset instance makes it set, holding one
    * element.
    */
   public void addToPlacements(Placement placement) {
      if (this.placements == null) {
         this.placements = new ArrayList();
      }

      this.placements.add(placement);
   }

   public void clear() {
      this.placements = null;
   }

   /**
    * Unset sorts before set because Boolean false orders before true: with this unset and other
    * set the result is -1. When both are set the Thrift helper compares the lists, and when both
    * are unset the result is 0.
    */
   public int compareTo(PlacementsAvailableArgs other) {
      if (!PlacementsAvailableArgs.class.equals(other.getClass())) {
         return PlacementsAvailableArgs.class.getName().compareTo(PlacementsAvailableArgs.class.getName());
      } else {
         int result = Boolean.valueOf(this.isSetPlacements()).compareTo(other.isSetPlacements());
         if (result != 0) {
            return result;
         } else {
            return this.isSetPlacements() ? com.evernote.thrift.TBaseHelper.compareTo(this.placements, other.placements) : 0;
         }
      }
   }

   public int compareTo(Object other) {
      return this.compareTo((PlacementsAvailableArgs)other);
   }

   public PlacementsAvailableArgs deepCopy() {
      return new PlacementsAvailableArgs(this);
   }

   /**
    * Two null lists are equal and one null against one non-null is not; otherwise List.equals
    * compares the elements in order.
    */
   public boolean equals(Object object) {
      if (!(object instanceof PlacementsAvailableArgs)) {
         return false;
      } else if (this == object) {
         return true;
      } else {
         PlacementsAvailableArgs other = (PlacementsAvailableArgs)object;
         boolean thisSet = this.isSetPlacements();
         boolean otherSet = other.isSetPlacements();
         if (!thisSet && !otherSet) {
            return true;
         } else if (!thisSet || !otherSet) {
            return false;
         } else {
            return !this.placements.equals(other.placements) ? false : true;
         }
      }
   }

   /**
    * Returns null for any id other than 1.
    */
   public PlacementsAvailableArgs.PlacementsAvailableField fieldForId(int id) {
      return PlacementsAvailableArgs.PlacementsAvailableField.findByThriftId(id);
   }

   public Object getFieldValue(PlacementsAvailableArgs.PlacementsAvailableField field) {
      switch (field) {
         case PLACEMENTS:
            return this.getPlacements();
         default:
            throw new IllegalStateException();
      }
   }

   public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
      return this.getFieldValue((PlacementsAvailableArgs.PlacementsAvailableField)field);
   }

   public List<Placement> getPlacements() {
      return this.placements;
   }

   /**
    * Returns null rather than an empty iterator when unset, unlike getPlacementsSize, which
    * returns 0.
    */
   public Iterator<Placement> getPlacementsIterator() {
      return this.placements == null ? null : this.placements.iterator();
   }

   public int getPlacementsSize() {
      return this.placements == null ? 0 : this.placements.size();
   }

   public boolean isSet(PlacementsAvailableArgs.PlacementsAvailableField field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case PLACEMENTS:
               return this.isSetPlacements();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean isSet(com.evernote.thrift.TFieldIdEnum field) {
      return this.isSet((PlacementsAvailableArgs.PlacementsAvailableField)field);
   }

   public boolean isSetPlacements() {
      return this.placements != null;
   }

   /**
    * Reads fields until one has type 0, the stop byte that write puts last. A field 1 of list type
    * replaces any current list, and field 1 with another type or any other id is skipped, so the
    * current value stays when the stream has no field 1.
    */
   public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
      protocol.readStructBegin();

      while (true) {
         com.evernote.thrift.protocol.TField field = protocol.readFieldBegin();
         byte type = field.type;
         if (type == 0) {
            return;
         }

         switch (field.id) {
            case 1:
               if (type != 15) {
                  com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
               } else {
                  com.evernote.thrift.protocol.TList list = protocol.readListBegin();
                  // Presizes the list with the count from the list header; a negative count makes
                  // the ArrayList constructor throw IllegalArgumentException.
                  this.placements = new ArrayList(list.size);

                  for (int i = 0; i < list.size; ++i) {
                     // Each element arrives as an i32 and is turned back into a Placement by its
                     // numeric value.
                     Placement placement = Placement.findByValue(protocol.readI32());
                     this.placements.add(placement);
                  }
               }
               break;
            default:
               com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
               break;
         }
      }
   }

   /**
    * A null value unsets the field instead of leaving it set to null; the cast to a list is
    * unchecked, so elements of the wrong type only fail when they are later used as Placement.
    */
   public void setFieldValue(PlacementsAvailableArgs.PlacementsAvailableField field, Object value) {
      switch (field) {
         case PLACEMENTS:
            if (value == null) {
               this.unsetPlacements();
            } else {
               this.setPlacements((List<Placement>)value);
            }
         default:
      }
   }

   public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
      this.setFieldValue((PlacementsAvailableArgs.PlacementsAvailableField)field, value);
   }

   public void setPlacements(List<Placement> placements) {
      this.placements = placements;
   }

   /**
    * Only false has an effect; true cannot make the field set without a list.
    */
   public void setPlacementsIsSet(boolean isSet) {
      if (!isSet) {
         this.placements = null;
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = TextHelpers.newBuilder("placementsAvailable_args(", "placements:");
      if (this.placements == null) {
         builder.append("null");
      } else {
         builder.append(this.placements);
      }

      builder.append(")");
      return builder.toString();
   }

   public void unsetPlacements() {
      this.placements = null;
   }

   /**
    * An unset list writes only the closing stop byte. The protocol must be a TBinaryProtocol,
    * because the list header and the stop byte are both written through a cast to it.
    */
   public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
      if (this.placements != null) {
         protocol.writeFieldBegin(PLACEMENTS_FIELD_DESC);
         int size = this.placements.size();
         // list header: element type 8 (i32), then the element count
         com.evernote.thrift.protocol.TBinaryProtocol writer = (com.evernote.thrift.protocol.TBinaryProtocol)protocol;
         writer.writeByte((byte)8);
         writer.writeI32(size);
         Iterator iterator = this.placements.iterator();

         while (iterator.hasNext()) {
            Placement placement = (Placement)iterator.next();
            // A null element throws NullPointerException here, because its numeric value is
            // needed.
            protocol.writeI32(placement.getValue());
         }
      }

      // field stop marker
      ((com.evernote.thrift.protocol.TBinaryProtocol)protocol).writeByte((byte)0);
   }

   /**
    * Every instance returns the same constant, so objects that equals calls equal always share a
    * hash code.
    */
   @Override
   public int hashCode() {
      return 0;
   }

   public static enum PlacementsAvailableField implements com.evernote.thrift.TFieldIdEnum {
      PLACEMENTS((short)1, "placements");

      private static final Map<String, PlacementsAvailableArgs.PlacementsAvailableField> BY_NAME;
      private final String _fieldName;
      private final short _thriftId;

      static {
         BY_NAME = new HashMap();
         Iterator iterator = EnumSet.allOf(PlacementsAvailableArgs.PlacementsAvailableField.class).iterator();

         while (iterator.hasNext()) {
            PlacementsAvailableArgs.PlacementsAvailableField field = (PlacementsAvailableArgs.PlacementsAvailableField)iterator.next();
            BY_NAME.put(field.getFieldName(), field);
         }
      }

      private PlacementsAvailableField(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public static PlacementsAvailableArgs.PlacementsAvailableField findByName(String name) {
         return (PlacementsAvailableArgs.PlacementsAvailableField)BY_NAME.get(name);
      }

      public static PlacementsAvailableArgs.PlacementsAvailableField findByThriftId(int id) {
         return id != 1 ? null : PLACEMENTS;
      }

      /**
       * Turns findByThriftId's null into an IllegalArgumentException that names the id; id 2, for
       * example, is rejected.
       */
      public static PlacementsAvailableArgs.PlacementsAvailableField findByThriftIdOrThrow(int id) {
         PlacementsAvailableArgs.PlacementsAvailableField field = findByThriftId(id);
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
