/*
 * Decodes a response struct whose id 0 is a list of PromotionStatusEntry structs and whose ids 1
 * to 3 are single nested structs. read loops over field headers until the stop marker; list
 * elements and nested structs are each built fresh and filled by their own read. Fields never
 * received stay null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;

class PromotionDataResponse {
  PromotionDataResponse(ConstructorTag $constructor) {
  }

  List<PromotionStatusEntry> promotionStatusEntries;
  com.evernote.edam.error.ContentDecodeException featureSummary;
  com.evernote.edam.error.EdamNotFoundException syncChunk;
  com.evernote.edam.error.AppFeedbackInfo userProfile;

  public void read(TProtocol iprot) throws TException {
    int _field_id;
    byte _type;
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      _type = field.type;
      _field_id = field.id;
      // Type 0 is the stop marker and the loop's only exit.
      if (_type == (byte) 0) {
        return;
      }
      switch (_field_id) {
        case 0:
          // Type 15 is a list; any other type under id 0 falls through to the skip below.
          if (_type == (byte) 15) {
            TList _list2 = iprot.readListBegin();
            // The list is presized from the header count: a count of 0 gives an empty, non-null
            // list, a negative count makes the ArrayList constructor throw
            // IllegalArgumentException, and a second id 0 replaces the whole list rather than
            // appending.
            this.promotionStatusEntries = new ArrayList<>(_list2.size);
            PromotionStatusEntry _elem3 = null;
            // Exactly size elements are read, each new entry consuming its own fields from the
            // stream before the next begins.
            for (int _i4 = 0; _i4 < _list2.size; _i4++) {
              _elem3 = new PromotionStatusEntry();
              _elem3.read(iprot);
              this.promotionStatusEntries.add(_elem3);
            }
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 1:
          // A repeated struct id builds a new object that replaces the earlier one.
          if (_type == (byte) 12) {
            this.featureSummary = new com.evernote.edam.error.ContentDecodeException();
            this.featureSummary.read(iprot);
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 2:
          if (_type == (byte) 12) {
            this.syncChunk = new com.evernote.edam.error.EdamNotFoundException();
            this.syncChunk.read(iprot);
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 3:
          if (_type == (byte) 12) {
            this.userProfile = new com.evernote.edam.error.AppFeedbackInfo();
            this.userProfile.read(iprot);
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        // Unrecognized ids are skipped whole so decoding resumes at the next header.
        default:
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
      }
    }
  }
}
