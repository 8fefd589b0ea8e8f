/*
 * Decodes a struct from a Thrift protocol stream into package-visible fields: field 0 becomes a
 * BlobValue, and ids 1, 2 and 3 become AppFeedbackInfo, EdamNotFoundException and
 * ContentDecodeException. read walks the headers until STOP. It builds a fresh object for each
 * recognised struct field and lets that object consume its bytes. Unknown ids and mismatched wire
 * types are skipped.
 */
package com.evernote.sharing2;

import com.evernote.auth.BlobValue;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TType;

class ValueUnion {

  BlobValue blobValue;
  AppFeedbackInfo listRef;
  ContentDecodeException setRef;
  EdamNotFoundException mapRef;

  ValueUnion(TServiceClient client) {}

  /**
   * Fields absent from the stream keep their prior value, so reading twice into one instance can
   * combine results from both reads. A fresh object starts with all four fields null.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField __field = iprot.readFieldBegin();
    while (__field.type != TType.STOP) {
      switch (__field.id) {
        case 0:
          if (__field.type == TType.STRUCT) {
            this.blobValue = new BlobValue();
            this.blobValue.read(iprot);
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
            // Id 2 fills mapRef and id 3 fills setRef, matching ContactUnion and CountUnion but
            // opposite to NameUnion and SharedNoteUnion.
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
