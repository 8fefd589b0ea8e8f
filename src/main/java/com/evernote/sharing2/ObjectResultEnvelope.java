/*
 * Decodes a call result holding a Preferences struct in field 0, or an error struct in field 1 or
 * 2. Fields that do not arrive are left null.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TServiceClient;

class ObjectResultEnvelope {
  /**
   * Null unless field 0 arrived with struct type.
   */
  Preferences success;
  AppFeedbackInfo userException;
  ContentDecodeException systemException;

  ObjectResultEnvelope(TServiceClient client) {}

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
        case 0:
          // A fresh Preferences is created each time field 0 appears and decodes itself from the
          // stream; a repeated field replaces the earlier value.
          if (__field.type == TType.STRUCT) {
            this.success = new Preferences();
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
        // Field 2 decodes as ContentDecodeException into systemException; any other type is
        // skipped.
        case 2:
          if (__field.type == TType.STRUCT) {
            this.systemException = new ContentDecodeException();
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
