/*
 * Decodes a call result carrying a Note in field 0 and error structs in fields 1 to 3. read
 * creates a fresh object for each field that arrives with struct type and leaves the rest null, so
 * callers test all four fields.
 */
package com.evernote.sharing2;

import com.evernote.account.Note;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TServiceClient;

class ObjectResultEnvelopeWithNotFound {
  Note success;
  AppFeedbackInfo userException;
  /**
   * Holds a ContentDecodeException read from field 2.
   */
  ContentDecodeException notFoundException;
  /**
   * Holds an EdamNotFoundException read from field 3, the reverse of the type order in
   * ListResultEnvelopeWithNotFound. Code that reads these fields must go by declared type, not by
   * name.
   */
  EdamNotFoundException systemException;

  ObjectResultEnvelopeWithNotFound(TServiceClient client) {}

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
        // Field 0 builds a Note and lets it decode itself in place from the stream.
        case 0:
          if (__field.type == TType.STRUCT) {
            this.success = new Note();
            this.success.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 1:
          if (__field.type == TType.STRUCT) {
            this.userException = new AppFeedbackInfo();
            this.userException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (__field.type == TType.STRUCT) {
            this.notFoundException = new ContentDecodeException();
            this.notFoundException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (__field.type == TType.STRUCT) {
            this.systemException = new EdamNotFoundException();
            this.systemException.read(iprot);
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
}
