/*
 * Decodes the reply to the related-content-source-preferences call from a Thrift protocol into
 * four package-visible fields that the caller reads after read returns. read walks the struct one
 * field at a time until the stop marker. It fills the list at id 0 or one of three exception
 * structs at ids 1 to 3, and skips every other field, so unknown or mistyped fields don't stop
 * decoding.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of getRelatedContentSourcePreferences: field 0 the preferences, fields 1 to 3 the declared exceptions. Each field stays null unless it arrives with its type.
 */
class GetRelatedContentSourcePreferencesResult {
  List<RelatedContentSourcePreference> success;
  AppFeedbackInfo appFeedbackInfo;
  ContentDecodeException contentDecodeException;
  EdamNotFoundException edamNotFoundException;

  // The service argument is not used.
  GetRelatedContentSourcePreferencesResult(TServiceClient serviceClient) {
  }

  /**
   * Expects the protocol to be positioned at the start of the struct, and consumes it through
   * readStructEnd.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker and the only way out of the loop.
      if (field.type == 0) {
        break;
      }
      if (field.id == 0 && field.type == 15) {
        TList list = iprot.readListBegin();
        // The list is sized from its header and each element decodes itself, so a list of size 0
        // still gives an empty, non-null list.
        this.success = new ArrayList<RelatedContentSourcePreference>(list.size);
        for (int i = 0; i < list.size; ++i) {
          RelatedContentSourcePreference element = new RelatedContentSourcePreference();
          element.read(iprot);
          this.success.add(element);
        }
        iprot.readListEnd();
      } else if (field.id == 1 && field.type == 12) {
        this.appFeedbackInfo = new AppFeedbackInfo();
        this.appFeedbackInfo.read(iprot);
      } else if (field.id == 2 && field.type == 12) {
        this.contentDecodeException = new ContentDecodeException();
        this.contentDecodeException.read(iprot);
      } else if (field.id == 3 && field.type == 12) {
        this.edamNotFoundException = new EdamNotFoundException();
        this.edamNotFoundException.read(iprot);
      } else {
        // Skipping consumes the value so that the next readFieldBegin lands on the following field
        // header.
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
}
