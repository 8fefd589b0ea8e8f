/*
 * Decodes a struct from a Thrift protocol stream into package-visible fields: field 0 becomes a
 * SharedNoteRef, and ids 1, 2 and 3 become AppFeedbackInfo, ContentDecodeException and
 * EdamNotFoundException. read consumes headers up to STOP. For each matching struct field it
 * creates a new object and lets that object read its own body. Unknown ids and mismatched types
 * are skipped.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.account.SharedNoteRef;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TType;

class SharedNoteUnion {

  SharedNoteRef sharedNote;
  AppFeedbackInfo listRef;
  ContentDecodeException setRef;
  EdamNotFoundException mapRef;

  SharedNoteUnion(TServiceClient client) {}

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField __field = iprot.readFieldBegin();
    // A duplicated id replaces the earlier object, so the last occurrence wins. A field missing
    // from the stream keeps its prior value, null on a new object.
    while (__field.type != TType.STOP) {
      switch (__field.id) {
        case 0:
          if (__field.type == TType.STRUCT) {
            this.sharedNote = new SharedNoteRef();
            this.sharedNote.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 1:
          if (__field.type == TType.STRUCT) {
            this.listRef = new AppFeedbackInfo();
            this.listRef.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 2:
          if (__field.type == TType.STRUCT) {
            this.setRef = new ContentDecodeException();
            this.setRef.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 3:
          if (__field.type == TType.STRUCT) {
            this.mapRef = new EdamNotFoundException();
            this.mapRef.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        default:
          // Unknown ids are skipped along with all their nested content, so extra fields in the
          // stream do not disturb the fields read after them.
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          __field = iprot.readFieldBegin();
      }
    }
  }
}
