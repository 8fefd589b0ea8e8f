/*
 * Reads a Thrift struct and stores field 1 as a ContentDecodeException, field 2 as an
 * AppFeedbackInfo and field 3 as an EdamNotFoundException in package-visible fields. The caller
 * checks which of them are non-null after read returns. Fields missing from the stream are not
 * reset, so they stay null on a fresh reader.
 */
package com.evernote.messages2;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

class ServiceRefsReaderV2 {
  ContentDecodeException contentDecodeException;
  AppFeedbackInfo appFeedbackInfo;
  EdamNotFoundException notFoundException;

  /**
   * Nothing is initialised here; the three result fields begin as null.
   */
  ServiceRefsReaderV2(ConstructorTag constructorTag) {
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();

    while(true) {
      TField field = iprot.readFieldBegin();
      // a field of type 0 marks the end of the struct
      if(field.type == 0) {
        return;
      }

      // Only type 12 (struct) is accepted for ids 1 to 3, and anything else, including unknown
      // ids, is skipped whole to keep the stream aligned. If an id appears twice, the later object
      // overwrites the earlier one.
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
