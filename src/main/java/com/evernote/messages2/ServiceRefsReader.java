/*
 * Reads a Thrift struct whose fields 1, 2 and 3 carry a ContentDecodeException, an AppFeedbackInfo
 * and an EdamNotFoundException. Each one is stored in a package-visible field for the caller to
 * inspect after read returns. A field the stream does not carry stays null on a fresh reader, or
 * keeps its earlier value.
 */
package com.evernote.messages2;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class ServiceRefsReader {
  ContentDecodeException contentDecodeException;
  AppFeedbackInfo appFeedbackInfo;
  EdamNotFoundException notFoundException;

  /**
   * The constructor sets nothing, so all three result fields start null until read fills them.
   */
  ServiceRefsReader(ConstructorTag constructorTag) {
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();

    while(true) {
      TField field = iprot.readFieldBegin();
      // a field of type 0 marks the end of the struct
      if(field.type == 0) {
        return;
      }

      // Each id is accepted only with type 12 (struct). A known id with any other type, or an
      // unknown id, is skipped whole, so the next readFieldBegin lands on a field header. A
      // repeated id replaces the object read earlier.
      switch(field.id) {
        case 1:
          if(field.type == 12) {
            this.contentDecodeException = new ContentDecodeException();
            this.contentDecodeException.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if(field.type == 12) {
            this.appFeedbackInfo = new AppFeedbackInfo();
            this.appFeedbackInfo.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if(field.type == 12) {
            this.notFoundException = new EdamNotFoundException();
            this.notFoundException.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }
}
