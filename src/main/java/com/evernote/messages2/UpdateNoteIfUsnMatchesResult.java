/*
 * Decodes the reply struct of updateNoteIfUsnMatches from a Thrift protocol. read loops over field
 * headers until the stop marker, builds a struct for each known id so that it consumes its own
 * bytes, and skips everything else so the next header stays aligned. The client then checks the
 * fields in its own order.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.UpdateNoteIfUsnResult;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

/**
 * Reply of updateNoteIfUsnMatches: field 0 the outcome, fields 1 to 3 the declared exceptions. Each field stays null unless it arrives with its type.
 */
class UpdateNoteIfUsnMatchesResult {
  UpdateNoteIfUsnResult success;
  AppFeedbackInfo appFeedbackInfo;
  ContentDecodeException contentDecodeException;
  EdamNotFoundException edamNotFoundException;

  // The service argument is not used.
  UpdateNoteIfUsnMatchesResult(TServiceClient serviceClient) {
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      // Type 0 is Thrift's stop marker, so the loop ends here.
      if (field.type == 0) {
        break;
      }
      // Type 12 is a nested struct. A known id that arrives with any other type falls through to
      // skip.
      if (field.id == 0 && field.type == 12) {
        // If an id appears twice, the later value replaces the earlier one.
        this.success = new UpdateNoteIfUsnResult();
        this.success.read(iprot);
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
        // Skipping consumes the whole unknown or mistyped field, so the next readFieldBegin starts
        // on a header.
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
}
