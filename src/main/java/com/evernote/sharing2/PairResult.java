/*
 * Decodes a Thrift struct into three optional struct slots under ids 1 to 3, each built by that
 * type's own read method. Unlike the four-slot reader, there is no id 0 here, so an id 0 field is
 * skipped like any unknown one. Ids 2 and 3 also hold the not-found and content-decode types in
 * the reverse order.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class PairResult {
  /**
   * @thriftField 1
   */
  AppFeedbackInfo firstSection;
  
  /**
   * @thriftField 2
   */
  EdamNotFoundException secondSection;
  
  /**
   * @thriftField 3
   */
  ContentDecodeException thirdSection;
  
  /**
   * Reads fields until the stop field; unknown ids and unexpected types are skipped.
   */
  public void read(TProtocol value) throws TException {
    TField currentField = null;
    value.readStructBegin();
    while (true) {
      currentField = value.readFieldBegin();
      // The loop ends only at a STOP field or when the protocol or a nested read throws.
      if (currentField.type==TType.STOP) break;
      switch (currentField.id) {
        case 1:
          // A known id that arrives with a non-struct type is skipped and leaves its slot
          // unchanged, which means null unless an earlier field with the same id filled it.
          if (currentField.type==TType.STRUCT) {
            firstSection = new AppFeedbackInfo();
            firstSection.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (currentField.type==TType.STRUCT) {
            secondSection = new EdamNotFoundException();
            secondSection.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (currentField.type==TType.STRUCT) {
            thirdSection = new ContentDecodeException();
            thirdSection.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          break;
      }
    }
  }
  
}
