/*
 * A serializable spec with one optional integer limit, read from and written to field 1 of a wire
 * struct. An int cannot be null, so presence is kept in a one-slot boolean array. The setter and
 * read set that flag, and equals and write consult it.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class SearchSuggestionResultSpec implements Serializable {
  /**
   * Meaningful only while the presence flag is set.
   */
  private int maxTypeAheadSuggestions;

  public boolean isSetMaxTypeAheadSuggestions() {
    return __isset_vector[__MAXTYPEAHEADSUGGESTIONS_ISSET_ID];
  }

  /**
   * Two specs are equal when neither has the limit set, whatever ints they store, or when both
   * have it set to the same value.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SearchSuggestionResultSpec)) return false;
    if (this == that) return true;
    SearchSuggestionResultSpec that_1 = (SearchSuggestionResultSpec)that;

    {
      boolean this_present_maxtypeaheadsuggestions = this.isSetMaxTypeAheadSuggestions();
      boolean that_present_maxtypeaheadsuggestions = that_1.isSetMaxTypeAheadSuggestions();
      if (this_present_maxtypeaheadsuggestions || that_present_maxtypeaheadsuggestions) {
        if (!(this_present_maxtypeaheadsuggestions && that_present_maxtypeaheadsuggestions)) return false;
        if (this.maxTypeAheadSuggestions != that_1.maxTypeAheadSuggestions) return false;
      }
    }

    return true;
  }

  public int getMaxTypeAheadSuggestions() {
    return this.maxTypeAheadSuggestions;
  }

  /**
   * Setting a value always marks it present, even when the value is 0.
   */
  public void setMaxTypeAheadSuggestions(int maxTypeAheadSuggestions) {
    this.maxTypeAheadSuggestions = maxTypeAheadSuggestions;
    setMaxTypeAheadSuggestionsIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored int untouched, but write and equals then ignore it.
   */
  public void setMaxTypeAheadSuggestionsIsSet(boolean __value) {
    __isset_vector[__MAXTYPEAHEADSUGGESTIONS_ISSET_ID] = __value;
  }

  /**
   * An I32 in field 1 sets both the value and the flag; anything else is skipped, so a missing
   * field keeps the prior state.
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
            this.maxTypeAheadSuggestions = iprot.readI32();
            setMaxTypeAheadSuggestionsIsSet(true);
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
   * An unset limit is left out, while a set 0 is written as 0.
   */
  public void write(TProtocol oprot) throws TException {
    if (isSetMaxTypeAheadSuggestions()) {
      oprot.writeFieldBegin(MAX_TYPE_AHEAD_SUGGESTIONS_FIELD);
      oprot.writeI32(this.maxTypeAheadSuggestions);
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


  private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionResultSpec");
  private static final TField MAX_TYPE_AHEAD_SUGGESTIONS_FIELD = new TField("maxTypeAheadSuggestions", TType.I32, (short)1);
  /**
   * Slot 0 is the limit's presence flag, indexed by the constant below.
   */
  private boolean[] __isset_vector = new boolean[1];
  private static final int __MAXTYPEAHEADSUGGESTIONS_ISSET_ID = 0;

}
