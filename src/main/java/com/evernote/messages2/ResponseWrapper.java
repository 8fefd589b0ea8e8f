/*
 * Reads a call result from a Thrift protocol. Field 0 carries a list of FeatureAvailability
 * structs, and fields 1 to 3 carry error structs. read walks the fields until it meets the stop
 * type 0. It decodes the list element by element and each error struct through that struct's own
 * read method. Fields with a mismatched type code, and unknown ids, are skipped.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import java.util.ArrayList;
import java.util.List;

/**
 * Call result with a list of FeatureAvailability at field 0 and three possible error structs at fields 1
 * to 3. Each starts null and is filled only if its field arrives.
 */
class ResponseWrapper {
  AppFeedbackInfo firstPart;
  EdamNotFoundException secondPart;
  ContentDecodeException thirdPart;
  List<FeatureAvailability> items;

  public void read(TProtocol iProtocol) throws TException {
    iProtocol.readStructBegin();
    while (true) {
      TField schemeField = iProtocol.readFieldBegin();
      if (schemeField.type == 0) {
        return;
      }
      switch (schemeField.id) {
        case 0:
          if (schemeField.type == 15) {
            {
              // The list header gives the element count. For example, a size of 3 creates an
              // ArrayList sized for 3 and reads three FeatureAvailability structs in order. A
              // count of 0 leaves an empty list rather than null.
              TList list = iProtocol.readListBegin();
              this.items = new ArrayList<FeatureAvailability>(list.size);
              for (int i = 0; i < list.size; ++i) {
                FeatureAvailability element;
                element = new FeatureAvailability();
                element.read(iProtocol);
                this.items.add(element);
              }
            }
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        case 1:
          // More than one of fields 1 to 3 can arrive, and each one is kept on its own.
          if (schemeField.type == 12) {
            this.firstPart = new AppFeedbackInfo();
            this.firstPart.read(iProtocol);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (schemeField.type == 12) {
            this.secondPart = new EdamNotFoundException();
            this.secondPart.read(iProtocol);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (schemeField.type == 12) {
            this.thirdPart = new ContentDecodeException();
            this.thirdPart.read(iProtocol);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iProtocol, schemeField.type, Integer.MAX_VALUE);
      }
    }

  }

  /**
   * The tag argument is not stored, and no member is initialised here.
   */
  ResponseWrapper(ConstructorTag id) {

  }

}
