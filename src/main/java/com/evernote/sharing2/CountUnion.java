/*
 * Decodes a struct from a Thrift protocol stream in which field 0 is an I32 count and ids 1 to 3
 * are AppFeedbackInfo, EdamNotFoundException and ContentDecodeException structs. read loops over
 * headers until STOP and skips unknown ids and mismatched types. A flag records whether the count
 * actually arrived. Reference fields absent from the stream keep their prior value, null on a new
 * object.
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

class CountUnion {

  /**
   * This single flag exists because value is a primitive int. Its default 0 cannot tell an absent
   * field from a zero sent on the wire, so presence is tracked here instead.
   */
  private boolean[] __isset_vector = new boolean[1];
  int value;
  AppFeedbackInfo listRef;
  ContentDecodeException setRef;
  EdamNotFoundException mapRef;

  CountUnion(TServiceClient client) {}

  /**
   * Returns true only after read has seen field 0 with type I32. For example, a stream carrying
   * value 0 gives isSetValue() true and value 0, while a stream without field 0 gives false and
   * value still 0. Nothing in the code clears the flag once it is set.
   */
  public boolean isSetValue() {
    return this.__isset_vector[0];
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField __field = iprot.readFieldBegin();
    while (__field.type != TType.STOP) {
      switch (__field.id) {
        case 0:
          if (__field.type == TType.I32) {
            this.value = iprot.readI32();
            this.__isset_vector[0] = true;
          }
          else {
            // A field 0 of the wrong type is skipped and leaves both value and the flag untouched.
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
