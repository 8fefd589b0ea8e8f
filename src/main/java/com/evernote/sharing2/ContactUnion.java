/*
 * Decodes a struct from a Thrift protocol stream into package-visible fields: field 0 becomes a
 * RecipientContact, and ids 1, 2 and 3 become AppFeedbackInfo, EdamNotFoundException and
 * ContentDecodeException values. read walks the field headers until the STOP marker. For each
 * recognised struct field it builds a fresh object and lets that object consume its own bytes.
 * Unknown ids and unexpected wire types are skipped. A field absent from the stream keeps its
 * earlier value, which is null on a new object.
 */
package com.evernote.sharing2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TType;

class ContactUnion {

  RecipientContact recipientContact;
  AppFeedbackInfo listRef;
  ContentDecodeException setRef;
  EdamNotFoundException mapRef;

  ContactUnion(TServiceClient client) {}

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField __field = iprot.readFieldBegin();
    // Every branch, default included, reads the next header before leaving the switch. Without
    // that, the loop would keep seeing the same field forever.
    while (__field.type != TType.STOP) {
      switch (__field.id) {
        case 0:
          if (__field.type == TType.STRUCT) {
            this.recipientContact = new RecipientContact();
            this.recipientContact.read(iprot);
          }
          else {
            // A known id with the wrong wire type is skipped whole, so the stream stays aligned on
            // the next header. The Integer.MAX_VALUE depth puts no practical limit on how deep
            // skip may go.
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
            // Here id 2 lands in mapRef and id 3 in setRef. NameUnion and SharedNoteUnion map
            // these two ids the other way round.
            this.mapRef = new EdamNotFoundException();
            this.mapRef.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 3:
          if (__field.type == TType.STRUCT) {
            this.setRef = new ContentDecodeException();
            this.setRef.read(iprot);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          __field = iprot.readFieldBegin();
      }
    }
  }
}
