/*
 * Decodes a result struct whose fields 1 to 3 hold an AppFeedbackInfo, an EdamNotFoundException
 * and a ContentDecodeException. The IDs start at 1 here, with no field-0 case, and any field that
 * does not arrive stays null.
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
import com.evernote.thrift.TServiceClient;

class ResultEnvelope {
  /**
   * AppFeedbackInfo here is the success value, though the other envelopes read the same type from
   * field 1 as userException.
   */
  AppFeedbackInfo success;
  EdamNotFoundException userException;
  ContentDecodeException systemException;

  ResultEnvelope(TServiceClient client) {}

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
          if (__field.type == TType.STRUCT) {
            this.success = new AppFeedbackInfo();
            this.success.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        // Field 2 decodes as EdamNotFoundException, stored as userException.
        case 2:
          if (__field.type == TType.STRUCT) {
            this.userException = new EdamNotFoundException();
            this.userException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (__field.type == TType.STRUCT) {
            this.systemException = new ContentDecodeException();
            this.systemException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        // A field 0 lands here and is skipped, unlike in the other envelopes.
        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }
}
