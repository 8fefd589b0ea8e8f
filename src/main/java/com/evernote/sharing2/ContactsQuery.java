/*
 * A serializable query made of an optional integer limit and an optional string prefix, read from
 * and written to fields 1 and 2 of a wire struct. An int cannot be null, so the limit's presence
 * is kept in a one-slot boolean array, which the setter and read both set. The prefix counts as
 * present whenever it is non-null. equals, write and the isSet methods all use this same presence
 * state.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class ContactsQuery implements Serializable {
  /**
   * Meaningful only while its presence flag is set; otherwise it holds the default 0 or whatever
   * value was there when the flag was cleared.
   */
  private int maxEntries;

  private String prefix;

  public boolean isSetMaxEntries() {
    return __isset_vector[__MAXENTRIES_ISSET_ID];
  }

  /**
   * Presence is compared before value, so an unset limit matches only another unset limit,
   * whatever ints are stored: an unset 0 and a set 0 are unequal.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ContactsQuery)) return false;
    if (this == that) return true;
    ContactsQuery that_1 = (ContactsQuery)that;

    {
      boolean this_present_maxentries = this.isSetMaxEntries();
      boolean that_present_maxentries = that_1.isSetMaxEntries();
      if (this_present_maxentries || that_present_maxentries) {
        if (!(this_present_maxentries && that_present_maxentries)) return false;
        if (this.maxEntries != that_1.maxEntries) return false;
      }
    }

    {
      boolean this_present_prefix = true && (this.prefix != null);
      boolean that_present_prefix = true && (that_1.prefix != null);
      if (this_present_prefix || that_present_prefix) {
        if (!(this_present_prefix && that_present_prefix)) return false;
        if (!this.prefix.equals(that_1.prefix)) return false;
      }
    }

    return true;
  }

  public int getMaxEntries() {
    return this.maxEntries;
  }

  public void setMaxEntries(int maxEntries) {
    this.maxEntries = maxEntries;
    setMaxEntriesIsSet(true);
  }

  public void setMaxEntriesIsSet(boolean __value) {
    __isset_vector[__MAXENTRIES_ISSET_ID] = __value;
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Passing false clears the prefix to null; passing true does nothing, because presence is
   * derived from the prefix being non-null.
   */
  public void setPrefixIsSet(boolean __value) {
    if (!__value) {
      this.prefix = null;
    }
  }

  public boolean isSetPrefix() {
    return this.prefix != null;
  }

  /**
   * Reads fields until the stop marker. A known ID with the wrong wire type, or an unknown ID, is
   * skipped rather than failing, so fields not read keep their previous values.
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
        case 1:
          if (__field.type == TType.I32) {
            this.maxEntries = iprot.readI32();
            setMaxEntriesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (__field.type == TType.STRING) {
            this.prefix = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Only present fields are emitted, so an unset limit is left out rather than sent as 0.
   */
  public void write(TProtocol oprot) throws TException {
    if (isSetMaxEntries()) {
      oprot.writeFieldBegin(MAX_ENTRIES_FIELD);
      oprot.writeI32(this.maxEntries);
    }
    if (isSetPrefix()) {
      oprot.writeFieldBegin(PREFIX_FIELD);
      oprot.writeString(this.prefix);
    }
    oprot.writeByte(TType.STOP);
  }

  /**
   * A constant hash always agrees with equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }


  private static final TStruct STRUCT_DESC = new TStruct("ContactsQuery");
  private static final TField MAX_ENTRIES_FIELD = new TField("maxEntries", TType.I32, (short)1);
  private static final TField PREFIX_FIELD = new TField("prefix", TType.STRING, (short)2);
  /**
   * Slot 0 records whether maxEntries was set; the index constant below names that slot.
   */
  private boolean[] __isset_vector = new boolean[1];
  private static final int __MAXENTRIES_ISSET_ID = 0;

}
