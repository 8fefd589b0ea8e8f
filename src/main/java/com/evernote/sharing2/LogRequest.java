/*
 * Holds up to four optional nested structs (SearchRecord, SelectInfo, ExitInfo, LogRequestEvent)
 * and moves them to and from a Thrift protocol stream. Each field counts as present exactly when
 * its reference is non-null. The isSet methods test that, setXIsSet(false) nulls the field, and
 * equals and write key off the same test. read fills the fields by ids 1 to 4. write emits only
 * the non-null ones, in id order, followed by a STOP byte.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class LogRequest implements Serializable {

  private static final TStruct structDesc = new TStruct("LogRequest");

  /**
   * Each descriptor pairs the name, wire type and id that write puts in a field header. read
   * matches the same ids as literals in its switch, so changing an id means editing both places.
   */
  private static final TField searchRecordField = new TField("searchRecord", TType.STRUCT, (short) 1);

  private static final TField selectInfoField = new TField("selectInfo", TType.STRUCT, (short) 2);

  private static final TField exitInfoField = new TField("exitInfo", TType.STRUCT, (short) 3);

  private static final TField logRequestEventField = new TField("logRequestEvent", TType.STRUCT, (short) 4);

  private SearchRecord searchRecord;
  private SelectInfo selectInfo;
  private ExitInfo exitInfo;
  private LogRequestEvent logRequestEvent;

  /**
   * Compares field by field with one rule. If a field is absent on both sides it matches; if it is
   * present on only one side, equals fails; if present on both, the nested equals decides. For
   * example, two requests holding only equal SelectInfo values are equal, while one with an
   * ExitInfo and one without are not. A null argument fails the instanceof test and returns false.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof LogRequest)) {
      return false;
    }
    if (this == that) {
      return true;
    }

    boolean this_present_searchRecord = this.isSetSearchRecord();
    boolean that_present_searchRecord = ((LogRequest) that).isSetSearchRecord();
    if (this_present_searchRecord || that_present_searchRecord) {
      if (!(this_present_searchRecord && that_present_searchRecord)) {
        return false;
      }
      if (!(this.searchRecord.equals(((LogRequest) that).searchRecord))) {
        return false;
      }
    }

    boolean this_present_selectInfo = this.isSetSelectInfo();
    boolean that_present_selectInfo = ((LogRequest) that).isSetSelectInfo();
    if (this_present_selectInfo || that_present_selectInfo) {
      if (!(this_present_selectInfo && that_present_selectInfo)) {
        return false;
      }
      if (!(this.selectInfo.equals(((LogRequest) that).selectInfo))) {
        return false;
      }
    }

    boolean this_present_exitInfo = this.isSetExitInfo();
    boolean that_present_exitInfo = ((LogRequest) that).isSetExitInfo();
    if (this_present_exitInfo || that_present_exitInfo) {
      if (!(this_present_exitInfo && that_present_exitInfo)) {
        return false;
      }
      if (!(this.exitInfo.equals(((LogRequest) that).exitInfo))) {
        return false;
      }
    }

    boolean this_present_logRequestEvent = this.isSetLogRequestEvent();
    boolean that_present_logRequestEvent = ((LogRequest) that).isSetLogRequestEvent();
    if (this_present_logRequestEvent || that_present_logRequestEvent) {
      if (!(this_present_logRequestEvent && that_present_logRequestEvent)) {
        return false;
      }
      if (!(this.logRequestEvent.equals(((LogRequest) that).logRequestEvent))) {
        return false;
      }
    }

    return true;
  }

  public ExitInfo getExitInfo() {
    return exitInfo;
  }

  public LogRequestEvent getLogRequestEvent() {
    return logRequestEvent;
  }

  public SearchRecord getSearchRecord() {
    return searchRecord;
  }

  public SelectInfo getSelectInfo() {
    return selectInfo;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public boolean isSetExitInfo() {
    return this.exitInfo != null;
  }

  public boolean isSetLogRequestEvent() {
    return this.logRequestEvent != null;
  }

  public boolean isSetSearchRecord() {
    return this.searchRecord != null;
  }

  public boolean isSetSelectInfo() {
    return this.selectInfo != null;
  }

  /**
   * Reads headers until STOP. Each recognised struct field gets a new object that reads itself,
   * replacing any earlier value, so a duplicated id keeps its last occurrence. Fields missing from
   * the stream keep whatever they held before.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField __field = iprot.readFieldBegin();
    while (__field.type != TType.STOP) {
      switch (__field.id) {
        case 1:
          if (__field.type == TType.STRUCT) {
            this.searchRecord = new SearchRecord();
            this.searchRecord.read(iprot);
          }
          else {
            // For a known id with the wrong wire type, the value is skipped so that the next
            // header is read from the right offset.
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 2:
          if (__field.type == TType.STRUCT) {
            this.selectInfo = new SelectInfo();
            this.selectInfo.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 3:
          if (__field.type == TType.STRUCT) {
            this.exitInfo = new ExitInfo();
            this.exitInfo.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 4:
          if (__field.type == TType.STRUCT) {
            this.logRequestEvent = new LogRequestEvent();
            this.logRequestEvent.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          __field = iprot.readFieldBegin();
      }
    }
  }

  public void setExitInfo(ExitInfo exitInfo) {
    this.exitInfo = exitInfo;
  }

  /**
   * Only false has an effect, and it clears the reference. Passing true cannot mark the field
   * present, because presence is the reference itself; use setExitInfo to supply a value.
   */
  public void setExitInfoIsSet(boolean __value) {
    if (!__value) {
      this.exitInfo = null;
    }
  }

  public void setLogRequestEvent(LogRequestEvent logRequestEvent) {
    this.logRequestEvent = logRequestEvent;
  }

  public void setLogRequestEventIsSet(boolean __value) {
    if (!__value) {
      this.logRequestEvent = null;
    }
  }

  public void setSearchRecord(SearchRecord searchRecord) {
    this.searchRecord = searchRecord;
  }

  public void setSearchRecordIsSet(boolean __value) {
    if (!__value) {
      this.searchRecord = null;
    }
  }

  public void setSelectInfo(SelectInfo selectInfo) {
    this.selectInfo = selectInfo;
  }

  public void setSelectInfoIsSet(boolean __value) {
    if (!__value) {
      this.selectInfo = null;
    }
  }

  /**
   * Emits each non-null field as a header from its descriptor, followed by the nested struct's own
   * write, in id order 1 to 4. A null field produces no bytes at all.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.searchRecord != null) {
      oprot.writeFieldBegin(searchRecordField);
      this.searchRecord.write(oprot);
    }
    if (this.selectInfo != null) {
      oprot.writeFieldBegin(selectInfoField);
      this.selectInfo.write(oprot);
    }
    if (this.exitInfo != null) {
      oprot.writeFieldBegin(exitInfoField);
      this.exitInfo.write(oprot);
    }
    if (this.logRequestEvent != null) {
      oprot.writeFieldBegin(logRequestEventField);
      this.logRequestEvent.write(oprot);
    }
    // field stop marker
    oprot.writeByte(TType.STOP);
  }
}
