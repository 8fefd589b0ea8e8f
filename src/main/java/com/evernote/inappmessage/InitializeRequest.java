/*
 * Defines a Thrift-style message with seven optional fields: a client type, a list of supported
 * placements, saved-state bytes, a locale, a native client version, debug parameters and a UI
 * language. Each reference field counts as set when it is non-null, and the single int field keeps
 * its set state in a separate flag array. write emits only the set fields, each under its numeric
 * id, and ends with a stop byte. read consumes field headers until a stop byte, filling matching
 * fields and skipping unknown ids or mismatched wire types. equals, compareTo and toString each
 * walk the fields in id order; the nested Fields enum maps ids and names to fields, and a static
 * block registers per-field metadata.
 */
package com.evernote.inappmessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InitializeRequest implements Serializable, Cloneable, Comparable<InitializeRequest> {

  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("InitializeRequest");
  /**
   * Each descriptor pairs a field name, the wire type code write emits for it (8 with writeI32, 15
   * for the list, 11 with string or binary writes, 12 for the nested struct) and the field id. Ids
   * 1 to 7 must match the case labels in read and the ids in the Fields enum.
   */
  private static final com.evernote.thrift.protocol.TField CLIENT_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("clientType", (byte)8, (short)1);
  private static final com.evernote.thrift.protocol.TField SUPPORTED_PLACEMENTS_FIELD_DESC = new com.evernote.thrift.protocol.TField("supportedPlacements", (byte)15, (short)2);
  private static final com.evernote.thrift.protocol.TField SAVED_STATE_FIELD_DESC = new com.evernote.thrift.protocol.TField("savedState", (byte)11, (short)3);
  private static final com.evernote.thrift.protocol.TField LOCALE_FIELD_DESC = new com.evernote.thrift.protocol.TField("locale", (byte)11, (short)4);
  private static final com.evernote.thrift.protocol.TField NATIVE_CLIENT_VERSION_FIELD_DESC = new com.evernote.thrift.protocol.TField("nativeClientVersion", (byte)8, (short)5);
  private static final com.evernote.thrift.protocol.TField DEBUG_PARAMS_FIELD_DESC = new com.evernote.thrift.protocol.TField("debugParams", (byte)12, (short)6);
  private static final com.evernote.thrift.protocol.TField UI_LANGUAGE_FIELD_DESC = new com.evernote.thrift.protocol.TField("uiLanguage", (byte)11, (short)7);
  /**
   * Carried on the wire as the enum's getValue() int, and mapped back through
   * ClientType.findByValue on read.
   */
  private ClientType clientType;
  private List<Placement> supportedPlacements;
  /**
   * Treated as content, not identity: equals and compareTo look at the bytes, and the copy
   * constructor duplicates the array.
   */
  private byte[] savedState;
  private String locale;
  /**
   * A primitive cannot be null, so whether this field is set lives in issetVector[0] rather than
   * in the value itself.
   */
  private int nativeClientVersion;
  private DebugParams debugParams;
  private String uiLanguage;
  /**
   * Holds one slot because nativeClientVersion is the only primitive field; index 0 belongs to it.
   */
  private boolean[] issetVector = new boolean[1];
  /**
   * Filled once by the static block at class load and then wrapped so it cannot be modified.
   */
  public static final Map<InitializeRequest.Fields, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;


  /**
   * Every field starts unset: references are null and the nativeClientVersion flag is false.
   */
  public InitializeRequest() {
  }

  /**
   * Builds an independent copy of other, field by field. Changing the copy's list, byte array or
   * debug parameters leaves other unchanged, while strings and enum values are shared.
   */
  public InitializeRequest(InitializeRequest other) {
    super();
    // The flags are copied first so the set state of nativeClientVersion carries over; the int
    // itself is copied unconditionally further down, and the flag decides whether it counts.
    System.arraycopy(other.issetVector, 0, this.issetVector, 0, other.issetVector.length);
    if(other.isSetClientType()) {
      this.clientType = other.clientType;
    }

    if(other.isSetSupportedPlacements()) {
      // Makes a new list holding the same Placement references, so adding to or removing from
      // either list does not affect the other.
      ArrayList<Placement> list = new ArrayList<>();
      Iterator<Placement> iterator = other.supportedPlacements.iterator();

      while(iterator.hasNext()) {
        Placement placement = iterator.next();
        list.add(placement);
      }

      this.supportedPlacements = list;
    }

    if(other.isSetSavedState()) {
      // Allocates a fresh array of the same length, so writing into one object's bytes never
      // changes the other's.
      this.savedState = new byte[other.savedState.length];
      System.arraycopy(other.savedState, 0, this.savedState, 0, other.savedState.length);
    }

    if(other.isSetLocale()) {
      this.locale = other.locale;
    }

    this.nativeClientVersion = other.nativeClientVersion;
    if(other.isSetDebugParams()) {
      // Copied through DebugParams' own copy constructor instead of sharing the instance.
      this.debugParams = new DebugParams(other.debugParams);
    }

    if(other.isSetUiLanguage()) {
      this.uiLanguage = other.uiLanguage;
    }

  }

  public ClientType getClientType() {
    return this.clientType;
  }

  public void setClientType(ClientType clientType) {
    this.clientType = clientType;
  }

  public void unsetClientType() {
    this.clientType = null;
  }

  public boolean isSetClientType() {
    return this.clientType != null;
  }

  /**
   * Passing true does nothing here; a reference field becomes set only when a non-null value is
   * assigned. The same holds for the other setXxxIsSet methods on reference fields.
   */
  public void setClientTypeIsSet(boolean value) {
    if(!value) {
      this.clientType = null;
    }

  }

  /**
   * Reports 0 for an unset list so callers need no null check, whereas the iterator method below
   * returns null in that case.
   */
  public int getSupportedPlacementsSize() {
    return this.supportedPlacements == null?0:this.supportedPlacements.size();
  }

  public Iterator<Placement> getSupportedPlacementsIterator() {
    return this.supportedPlacements == null?null:this.supportedPlacements.iterator();
  }

  /**
   * Creates the list lazily, so the first add turns the field from unset to set.
   */
  public void addToSupportedPlacements(Placement placement) {
    if(this.supportedPlacements == null) {
      this.supportedPlacements = new ArrayList<>();
    }

    this.supportedPlacements.add(placement);
  }

  /**
   * Returns the stored list itself, so changes made by the caller show up in this object.
   */
  public List<Placement> getSupportedPlacements() {
    return this.supportedPlacements;
  }

  public void setSupportedPlacements(List<Placement> supportedPlacements) {
    // Stores the caller's list by reference; passing null unsets the field.
    this.supportedPlacements = supportedPlacements;
  }

  public void unsetSupportedPlacements() {
    this.supportedPlacements = null;
  }

  public boolean isSetSupportedPlacements() {
    return this.supportedPlacements != null;
  }

  public void setSupportedPlacementsIsSet(boolean value) {
    if(!value) {
      this.supportedPlacements = null;
    }

  }

  public byte[] getSavedState() {
    return this.savedState;
  }

  public void setSavedState(byte[] savedState) {
    // Keeps the caller's array by reference, so later writes to that array change this request.
    this.savedState = savedState;
  }

  public void unsetSavedState() {
    this.savedState = null;
  }

  public boolean isSetSavedState() {
    return this.savedState != null;
  }

  public void setSavedStateIsSet(boolean value) {
    if(!value) {
      this.savedState = null;
    }

  }

  public String getLocale() {
    return this.locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void unsetLocale() {
    this.locale = null;
  }

  public boolean isSetLocale() {
    return this.locale != null;
  }

  public void setLocaleIsSet(boolean value) {
    if(!value) {
      this.locale = null;
    }

  }

  public int getNativeClientVersion() {
    return this.nativeClientVersion;
  }

  /**
   * Also marks the field as set, so 0 stored this way counts as a real value, distinct from unset.
   */
  public void setNativeClientVersion(int nativeClientVersion) {
    this.nativeClientVersion = nativeClientVersion;
    this.setNativeClientVersionIsSet(true);
  }

  public void unsetNativeClientVersion() {
    // Clears only the flag; the stored int stays, and getNativeClientVersion still returns it
    // until it is overwritten or clear() runs.
    this.setNativeClientVersionIsSet(false);
  }

  public boolean isSetNativeClientVersion() {
    return this.issetVector[0];
  }

  public void setNativeClientVersionIsSet(boolean value) {
    this.issetVector[0] = value;
  }

  public DebugParams getDebugParams() {
    return this.debugParams;
  }

  public void setDebugParams(DebugParams debugParams) {
    this.debugParams = debugParams;
  }

  public void unsetDebugParams() {
    this.debugParams = null;
  }

  public boolean isSetDebugParams() {
    return this.debugParams != null;
  }

  public void setDebugParamsIsSet(boolean value) {
    if(!value) {
      this.debugParams = null;
    }

  }

  public String getUiLanguage() {
    return this.uiLanguage;
  }

  public void setUiLanguage(String uiLanguage) {
    this.uiLanguage = uiLanguage;
  }

  public void unsetUiLanguage() {
    this.uiLanguage = null;
  }

  public boolean isSetUiLanguage() {
    return this.uiLanguage != null;
  }

  public void setUiLanguageIsSet(boolean value) {
    if(!value) {
      this.uiLanguage = null;
  }

  }

  /**
   * Returns null for any id outside 1 to 7.
   */
  public InitializeRequest.Fields fieldForId(int fieldId) {
    return InitializeRequest.Fields.findByThriftId(fieldId);
  }

  public Object getFieldValue(com.evernote.thrift.TFieldIdEnum field) {
    return this.getFieldValue((InitializeRequest.Fields)field);
  }

  /**
   * Dispatches on the ordinal, which follows the declaration order of Fields: 0 is CLIENT_TYPE and
   * 6 is UI_LANGUAGE, one less than each thrift id. A null field throws NullPointerException from
   * ordinal(). Case 4 boxes the int whether or not it is set, so an unset version yields its
   * stored number, 0 on a fresh instance.
   */
  public Object getFieldValue(InitializeRequest.Fields field) {
    switch(field.ordinal()) {
      case 0:
        return this.getClientType();
      case 1:
        return this.getSupportedPlacements();
      case 2:
        return this.getSavedState();
      case 3:
        return this.getLocale();
      case 4:
        return new Integer(this.getNativeClientVersion());
      case 5:
        return this.getDebugParams();
      case 6:
        return this.getUiLanguage();
      default:
        throw new IllegalStateException();
    }
  }

  public boolean isSet(com.evernote.thrift.TFieldIdEnum field) {
    return this.isSet((InitializeRequest.Fields)field);
  }

  public boolean isSet(InitializeRequest.Fields field) {
    // Unlike getFieldValue, a null field is rejected here with an explicit
    // IllegalArgumentException.
    if(field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field.ordinal()) {
        case 0:
          return this.isSetClientType();
        case 1:
          return this.isSetSupportedPlacements();
        case 2:
          return this.isSetSavedState();
        case 3:
          return this.isSetLocale();
        case 4:
          return this.isSetNativeClientVersion();
        case 5:
          return this.isSetDebugParams();
        case 6:
          return this.isSetUiLanguage();
        default:
          throw new IllegalStateException();
      }
    }
  }

  public void setFieldValue(com.evernote.thrift.TFieldIdEnum field, Object value) {
    this.setFieldValue((InitializeRequest.Fields)field, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast to the field's type, and a wrong
   * type throws ClassCastException. For example, (NATIVE_CLIENT_VERSION, 5) stores 5 and sets the
   * flag, while (NATIVE_CLIENT_VERSION, null) clears only the flag.
   */
  public void setFieldValue(InitializeRequest.Fields field, Object value) {
    switch(field.ordinal()) {
      case 0:
        if(value == null) {
          this.unsetClientType();
        } else {
          this.setClientType((ClientType)value);
        }
        break;
      case 1:
        if(value == null) {
          this.unsetSupportedPlacements();
        } else {
          // The cast does not check element types; the list is stored as given.
          this.setSupportedPlacements((List)value);
        }
        break;
      case 2:
        if(value == null) {
          this.unsetSavedState();
        } else {
          this.setSavedState((byte[])value);
        }
        break;
      case 3:
        if(value == null) {
          this.unsetLocale();
        } else {
          this.setLocale((String)value);
        }
        break;
      case 4:
        if(value == null) {
          this.unsetNativeClientVersion();
        } else {
          this.setNativeClientVersion(((Integer)value).intValue());
        }
        break;
      case 5:
        if(value == null) {
          this.unsetDebugParams();
        } else {
          this.setDebugParams((DebugParams)value);
        }
        break;
      case 6:
        if(value == null) {
          this.unsetUiLanguage();
        } else {
          this.setUiLanguage((String)value);
        }
    }

  }

  /**
   * Compares the fields in id order and returns false at the first mismatch. Two unset fields
   * match; a set field never matches an unset one. For example, two requests that differ only
   * because one has locale "en" and the other has no locale are unequal.
   */
  public boolean equals(Object obj) {
    if(!(obj instanceof InitializeRequest)) {
      return false;
    } else if(this == obj) {
      return true;
    } else {
      InitializeRequest other = (InitializeRequest)obj;
      boolean thisClientType = this.isSetClientType();
      boolean thatClientType = other.isSetClientType();
      if(!thisClientType && !thatClientType || thisClientType && thatClientType && this.clientType.equals(other.clientType)) {
        boolean thisSupportedPlacements = this.isSetSupportedPlacements();
        boolean thatSupportedPlacements = other.isSetSupportedPlacements();
        if(!thisSupportedPlacements && !thatSupportedPlacements || thisSupportedPlacements && thatSupportedPlacements && this.supportedPlacements.equals(other.supportedPlacements)) {
          boolean thisSavedState = this.isSetSavedState();
          boolean thatSavedState = other.isSetSavedState();
          // The arrays are compared through TBaseHelper by content, so two distinct arrays holding
          // the same bytes count as equal.
          if(!thisSavedState && !thatSavedState || thisSavedState && thatSavedState && com.evernote.thrift.TBaseHelper.compareTo(this.savedState, other.savedState) == 0) {
            boolean thisLocale = this.isSetLocale();
            boolean thatLocale = other.isSetLocale();
            if(!thisLocale && !thatLocale || thisLocale && thatLocale && this.locale.equals(other.locale)) {
              boolean thisNativeClientVersion = this.isSetNativeClientVersion();
              boolean thatNativeClientVersion = other.isSetNativeClientVersion();
              // The ints are compared only when both flags are set, so a stale value left under a
              // cleared flag has no effect.
              if(!thisNativeClientVersion && !thatNativeClientVersion || thisNativeClientVersion && thatNativeClientVersion && this.nativeClientVersion == other.nativeClientVersion) {
                boolean thisDebugParams = this.isSetDebugParams();
                boolean thatDebugParams = other.isSetDebugParams();
                if(!thisDebugParams && !thatDebugParams || thisDebugParams && thatDebugParams && this.debugParams.equals(other.debugParams)) {
                  boolean thisUiLanguage = this.isSetUiLanguage();
                  boolean thatUiLanguage = other.isSetUiLanguage();
                  if(thisUiLanguage || thatUiLanguage) {
                    if(!thisUiLanguage) {
                      return false;
                    }

                    if(!thatUiLanguage) {
                      return false;
                    }

                    if(!this.uiLanguage.equals(other.uiLanguage)) {
                      return false;
                    }
                  }

                  return true;
                } else {
                  return false;
                }
              } else {
                return false;
              }
            } else {
              return false;
            }
          } else {
            return false;
          }
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Returns the same value for every instance, so objects that are equal always share a hash code,
   * as equals requires.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Walks the fields in id order. For each field, unset sorts before set because Boolean false
   * orders below true; when both are set, the values are compared, and the first nonzero result is
   * returned. For example, if all earlier fields match and the locales are "de" and "en", the
   * result is negative. A null other throws NullPointerException at getClass.
   */
  public int compareTo(InitializeRequest other) {
    if(!this.getClass().equals(other.getClass())) {
      // Reached only when the two objects have different classes. They are then ordered by
      // class name.
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      boolean thisClientType = this.isSetClientType();
      boolean thatClientType = other.isSetClientType();
      int result = Boolean.valueOf(thisClientType).compareTo(thatClientType);
      if(result != 0) {
        return result;
      } else {
        // Both sides are known to be set at this point, because the flag comparison above returned
        // 0.
        if(this.isSetClientType()) {
          // A raw Comparable cast is used. ClientType is an enum, so this orders by declaration
          // order, not by getValue().
          result = ((Comparable)this.clientType).compareTo(other.clientType);
          if(result != 0) {
            return result;
          }
        }

        boolean thisSupportedPlacements = this.isSetSupportedPlacements();
        boolean thatSupportedPlacements = other.isSetSupportedPlacements();
        result = Boolean.valueOf(thisSupportedPlacements).compareTo(thatSupportedPlacements);
        if(result != 0) {
          return result;
        } else {
          if(this.isSetSupportedPlacements()) {
            // Compares the two placement lists through TBaseHelper rather than through List's own
            // methods.
            result = com.evernote.thrift.TBaseHelper.compareTo(this.supportedPlacements, other.supportedPlacements);
            if(result != 0) {
              return result;
            }
          }

          boolean thisSavedState = this.isSetSavedState();
          boolean thatSavedState = other.isSetSavedState();
          result = Boolean.valueOf(thisSavedState).compareTo(thatSavedState);
          if(result != 0) {
            return result;
          } else {
            if(this.isSetSavedState()) {
              // Orders the byte arrays through TBaseHelper's byte-array comparison.
              result = com.evernote.thrift.TBaseHelper.compareTo(this.savedState, other.savedState);
              if(result != 0) {
                return result;
              }
            }

            boolean thisLocale = this.isSetLocale();
            boolean thatLocale = other.isSetLocale();
            result = Boolean.valueOf(thisLocale).compareTo(thatLocale);
            if(result != 0) {
              return result;
            } else {
              if(this.isSetLocale()) {
                // String.compareTo is case-sensitive and compares UTF-16 code units, so "Z" sorts
                // before "a".
                result = this.locale.compareTo(other.locale);
                if(result != 0) {
                  return result;
                }
              }

              boolean thisNativeClientVersion = this.isSetNativeClientVersion();
              boolean thatNativeClientVersion = other.isSetNativeClientVersion();
              result = Boolean.valueOf(thisNativeClientVersion).compareTo(thatNativeClientVersion);
              if(result != 0) {
                return result;
              } else {
                if(this.isSetNativeClientVersion()) {
                  result = com.evernote.thrift.TBaseHelper.compareTo(this.nativeClientVersion, other.nativeClientVersion);
                  if(result != 0) {
                    return result;
                  }
                }

                boolean thisDebugParams = this.isSetDebugParams();
                boolean thatDebugParams = other.isSetDebugParams();
                result = Boolean.valueOf(thisDebugParams).compareTo(thatDebugParams);
                if(result != 0) {
                  return result;
                } else {
                  if(this.isSetDebugParams()) {
                    // Delegates to DebugParams' own ordering.
                    result = this.debugParams.compareTo(other.debugParams);
                    if(result != 0) {
                      return result;
                    }
                  }

                  boolean thisUiLanguage = this.isSetUiLanguage();
                  boolean thatUiLanguage = other.isSetUiLanguage();
                  result = Boolean.valueOf(thisUiLanguage).compareTo(thatUiLanguage);
                  if(result != 0) {
                    return result;
                  } else {
                    if(this.isSetUiLanguage()) {
                      result = this.uiLanguage.compareTo(other.uiLanguage);
                      if(result != 0) {
                        return result;
                      }
                    }

                    return 0;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Has the same copying rules as the copy constructor.
   */
  public InitializeRequest deepCopy() {
    return new InitializeRequest(this);
  }

  /**
   * Returns the object to the state of a fresh instance. Both the flag and the stored int are
   * reset, so getNativeClientVersion returns 0 afterward.
   */
  public void clear() {
    this.clientType = null;
    this.supportedPlacements = null;
    this.savedState = null;
    this.locale = null;
    this.setNativeClientVersionIsSet(false);
    this.nativeClientVersion = 0;
    this.debugParams = null;
    this.uiLanguage = null;
  }

  /**
   * Lists only the set fields, in id order; first makes sure ", " appears only between entries.
   * For example, locale "en" with version 3 gives InitializeRequest(locale:en,
   * nativeClientVersion:3).
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("InitializeRequest(");
    boolean first = true;
    if(this.isSetClientType()) {
      first = false;
      builder.append("clientType:");
      if(this.clientType == null) {
        builder.append("null");
      } else {
        builder.append(this.clientType);
      }
    }

    if(this.isSetSupportedPlacements()) {
      if(!first) {
        builder.append(", ");
      }

      builder.append("supportedPlacements:");
      if(this.supportedPlacements == null) {
        builder.append("null");
      } else {
        builder.append(this.supportedPlacements);
      }

      first = false;
    }

    if(this.isSetSavedState()) {
      if(!first) {
        builder.append(", ");
      }

      builder.append("savedState:");
      if(this.savedState == null) {
        builder.append("null");
      } else {
        // The bytes are formatted by TBaseHelper instead of the array's default identity string.
        com.evernote.thrift.TBaseHelper.toString(this.savedState, builder);
      }

      first = false;
    }

    if(this.isSetLocale()) {
      if(!first) {
        builder.append(", ");
      }

      builder.append("locale:");
      if(this.locale == null) {
        builder.append("null");
      } else {
        builder.append(this.locale);
      }

      first = false;
    }

    if(this.isSetNativeClientVersion()) {
      if(!first) {
        builder.append(", ");
      }

      builder.append("nativeClientVersion:");
      builder.append(this.nativeClientVersion);
      first = false;
    }

    if(this.isSetDebugParams()) {
      if(!first) {
        builder.append(", ");
      }

      builder.append("debugParams:");
      if(this.debugParams == null) {
        builder.append("null");
      } else {
        builder.append(this.debugParams);
      }

      first = false;
    }

    if(this.isSetUiLanguage()) {
      if(!first) {
        builder.append(", ");
      }

      builder.append("uiLanguage:");
      if(this.uiLanguage == null) {
        builder.append("null");
      } else {
        builder.append(this.uiLanguage);
      }
    }

    builder.append(")");
    return builder.toString();
  }

  /**
   * Emits each set field as a header from its descriptor followed by its value, in id order 1 to
   * 7. Unset fields are left out entirely, so a reader keeps them unset. The casts below require
   * protocol to be a TBinaryProtocol.
   */
  public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
    if(this.isSetClientType()) {
      protocol.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
      // The enum travels as its getValue() int.
      protocol.writeI32(this.clientType == null?0:this.clientType.getValue());
    }

    if(this.isSetSupportedPlacements()) {
      protocol.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
      // list header: element type, then element count
      ((com.evernote.thrift.protocol.TBinaryProtocol) protocol).writeByte((byte)8);
      ((com.evernote.thrift.protocol.TBinaryProtocol) protocol).writeI32(this.supportedPlacements.size());

      Iterator iterator;
      Placement placement;
      // The loop body fetches the next placement, and the update clause writes its getValue() as
      // an i32. For two placements the output is byte 8, int 2, and then two ints.
      for(iterator = this.supportedPlacements.iterator(); iterator.hasNext(); protocol.writeI32(placement.getValue())) {
        placement = (Placement)iterator.next();
      }

    }

    if(this.isSetSavedState()) {
      protocol.writeFieldBegin(SAVED_STATE_FIELD_DESC);
      protocol.writeBinary(this.savedState);
    }

    if(this.isSetLocale()) {
      protocol.writeFieldBegin(LOCALE_FIELD_DESC);
      protocol.writeString(this.locale);
    }

    if(this.isSetNativeClientVersion()) {
      protocol.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
      protocol.writeI32(this.nativeClientVersion);
    }

    if(this.isSetDebugParams()) {
      protocol.writeFieldBegin(DEBUG_PARAMS_FIELD_DESC);
      // The nested struct writes its own fields into the same stream.
      this.debugParams.write(protocol);
    }

    if(this.isSetUiLanguage()) {
      protocol.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
      protocol.writeString(this.uiLanguage);
    }

    // field stop marker
    ((com.evernote.thrift.protocol.TBinaryProtocol) protocol).writeByte((byte)0);
  }

  /**
   * Reads field headers until one has type 0, the stop marker. Nothing is cleared first, so fields
   * absent from the stream keep the values this object already held; only a fresh or cleared
   * instance ends up with exactly the stream's fields.
   */
  public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
    protocol.readStructBegin();

    while(true) {
      com.evernote.thrift.protocol.TField field = protocol.readFieldBegin();
      if(field.type == 0) {
        return;
      }

      ClientType clientTypeValue;
      com.evernote.thrift.protocol.TList listHeader;
      // Each known id is accepted only if its wire type matches the expected one. Otherwise
      // TProtocolUtil.skip consumes the value so that the next header is read at the right
      // position; Integer.MAX_VALUE is passed as skip's depth limit.
      switch(field.id) {
      case 1:
        if(field.type == 8) {
          clientTypeValue = ClientType.findByValue(protocol.readI32());
          this.clientType = clientTypeValue;
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2:
        if(field.type == 15) {
          listHeader = protocol.readListBegin();
          // Replaces any earlier list rather than appending to it, and presizes the new list from
          // the count in the header.
          this.supportedPlacements = new ArrayList<>(listHeader.size);

          for(int i = 0; i < listHeader.size; ++i) {
            // Each i32 is mapped back to a Placement through Placement.findByValue.
            Placement placement = Placement.findByValue(protocol.readI32());
            this.supportedPlacements.add(placement);
          }
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 3:
        if(field.type == 11) {
          this.savedState = protocol.readBinary();
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 4:
        if(field.type == 11) {
          this.locale = protocol.readString();
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 5:
        if(field.type == 8) {
          this.nativeClientVersion = protocol.readI32();
          // The flag must be set explicitly because the value is a primitive.
          this.setNativeClientVersionIsSet(true);
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 6:
        if(field.type == 12) {
          // A new DebugParams is created and filled by its own read from the same stream.
          this.debugParams = new DebugParams();
          this.debugParams.read(protocol);
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 7:
        if(field.type == 11) {
          this.uiLanguage = protocol.readString();
        } else {
          com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      default:
        // Ids this class does not know are consumed and ignored; a field with id 8, for example,
        // is skipped whole.
        com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
      }
    }
  }

  static {
    // Records each field's name, the same requirement code 2 for all seven, and a description of
    // its type: an enum, a list of enum, plain values or a nested struct.
    EnumMap<InitializeRequest.Fields, com.evernote.thrift.meta_data.FieldMetaData> map = new EnumMap<>(InitializeRequest.Fields.class);
    map.put(InitializeRequest.Fields.CLIENT_TYPE, new com.evernote.thrift.meta_data.FieldMetaData("clientType", (byte)2, new com.evernote.thrift.meta_data.EnumMetaData((byte) 16, ClientType.class)));
    map.put(InitializeRequest.Fields.SUPPORTED_PLACEMENTS, new com.evernote.thrift.meta_data.FieldMetaData("supportedPlacements", (byte)2, new com.evernote.thrift.meta_data.ListMetaData((byte) 15, new com.evernote.thrift.meta_data.EnumMetaData((byte) 16, Placement.class))));
    map.put(InitializeRequest.Fields.SAVED_STATE, new com.evernote.thrift.meta_data.FieldMetaData("savedState", (byte)2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
    map.put(InitializeRequest.Fields.LOCALE, new com.evernote.thrift.meta_data.FieldMetaData("locale", (byte)2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
    map.put(InitializeRequest.Fields.NATIVE_CLIENT_VERSION, new com.evernote.thrift.meta_data.FieldMetaData("nativeClientVersion", (byte)2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 8)));
    map.put(InitializeRequest.Fields.DEBUG_PARAMS, new com.evernote.thrift.meta_data.FieldMetaData("debugParams", (byte)2, new com.evernote.thrift.meta_data.StructMetaData((byte) 12, DebugParams.class)));
    map.put(InitializeRequest.Fields.UI_LANGUAGE, new com.evernote.thrift.meta_data.FieldMetaData("uiLanguage", (byte)2, new com.evernote.thrift.meta_data.FieldValueMetaData((byte) 11)));
    metaDataMap = Collections.unmodifiableMap(map);
    // Registers the map under InitializeRequest.class through addStructMetaDataMap.
    com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(InitializeRequest.class, metaDataMap);
  }

  /**
   * Each constant pairs a thrift id with a field name. The ordinal is always the id minus one, and
   * getFieldValue, isSet and setFieldValue switch on that ordinal, so the order of the constants
   * must stay aligned with those switches.
   */
  public static enum Fields implements com.evernote.thrift.TFieldIdEnum {
    CLIENT_TYPE((short)1, "clientType"),
    SUPPORTED_PLACEMENTS((short)2, "supportedPlacements"),
    SAVED_STATE((short)3, "savedState"),
    LOCALE((short)4, "locale"),
    NATIVE_CLIENT_VERSION((short)5, "nativeClientVersion"),
    DEBUG_PARAMS((short)6, "debugParams"),
    UI_LANGUAGE((short)7, "uiLanguage");
    /**
     * Filled by the enum's static block, which runs after all constants have been constructed.
     */
    private static final Map<String, InitializeRequest.Fields> BY_NAME = new HashMap<>();
    private final short _thriftId;
    private final String _fieldName;

    private Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    /**
     * Uses an explicit switch rather than ordinals, and returns null for unknown ids.
     */
    public static InitializeRequest.Fields findByThriftId(int fieldId) {
      switch(fieldId) {
      case 1:
        return CLIENT_TYPE;
      case 2:
        return SUPPORTED_PLACEMENTS;
      case 3:
        return SAVED_STATE;
      case 4:
        return LOCALE;
      case 5:
        return NATIVE_CLIENT_VERSION;
      case 6:
        return DEBUG_PARAMS;
      case 7:
        return UI_LANGUAGE;
      default:
        return null;
      }
    }

    /**
     * An unknown id throws IllegalArgumentException with a message such as "Field 9 doesn't
     * exist!".
     */
    public static InitializeRequest.Fields findByThriftIdOrThrow(int fieldId) {
      InitializeRequest.Fields field = findByThriftId(fieldId);
      if(field == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      } else {
        return field;
      }
    }

    /**
     * An exact, case-sensitive lookup on names such as "uiLanguage"; it returns null for unknown
     * names.
     */
    public static InitializeRequest.Fields findByName(String name) {
      return BY_NAME.get(name);
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    static {
      // Indexes every constant by its field name.
      Iterator<InitializeRequest.Fields> iterator = EnumSet.allOf(InitializeRequest.Fields.class).iterator();

      while(iterator.hasNext()) {
        InitializeRequest.Fields field = iterator.next();
        BY_NAME.put(field.getFieldName(), field);
      }

    }
  }
}
