/*
 * Decodes a Thrift struct from a protocol into four optional slots: a Tag header under field id 0
 * and three struct sections under ids 1 to 3. The read method walks the fields one by one and
 * builds each slot through that type's own read method, so the stream must be at the start of the
 * struct. A slot whose field never arrives stays null, and a repeated id replaces the earlier
 * value.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.account.Tag;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class CompositeResult {
  /**
   * @thriftField 0
   */
  Tag header;
  
  /**
   * @thriftField 1
   */
  AppFeedbackInfo firstSection;
  
  /**
   * @thriftField 2
   */
  ContentDecodeException secondSection;
  
  /**
   * @thriftField 3
   */
  EdamNotFoundException thirdSection;
  
  /**
   * Reads fields until the stop field; unknown ids and unexpected types are skipped.
   */
  public void read(TProtocol value) throws TException {
    TField currentField = null;
    value.readStructBegin();
    while (true) {
      currentField = value.readFieldBegin();
      // A field of type STOP is the only normal way out of the loop; otherwise it ends when the
      // protocol or a nested read throws.
      if (currentField.type==TType.STOP) break;
      switch (currentField.id) {
        case 0:
          // A known id that arrives with a non-struct type is consumed by skip and not read, so,
          // for example, id 0 sent as a STRING leaves header null.
          if (currentField.type==TType.STRUCT) {
            header = new Tag();
            header.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        case 1:
          if (currentField.type==TType.STRUCT) {
            firstSection = new AppFeedbackInfo();
            firstSection.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (currentField.type==TType.STRUCT) {
            secondSection = new ContentDecodeException();
            secondSection.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (currentField.type==TType.STRUCT) {
            thirdSection = new EdamNotFoundException();
            thirdSection.read(value);
          } else {
            TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Ids outside 0 to 3 are skipped whole, with a depth limit of Integer.MAX_VALUE, so
          // unknown fields do not shift the stream.
          TProtocolUtil.skip(value, currentField.type, Integer.MAX_VALUE);
          break;
      }
    }
  }
  
}
