/*
 * Decodes a response struct whose id 0 holds a com.evernote.account.Note and whose ids 1 to 3 hold
 * three other nested structs. read steps through field headers until the stop marker, creates each
 * matching struct fresh and lets its read consume the nested fields; absent fields remain null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class UserDataResponse {
  UserDataResponse(ConstructorTag $constructor) {
  }

  com.evernote.account.Note userResponse;
  com.evernote.edam.error.ContentDecodeException featureSummary;
  com.evernote.edam.error.AppFeedbackInfo userProfile;
  com.evernote.edam.error.EdamNotFoundException syncChunk;

  public void read(TProtocol iprot) throws TException {
    int _field_id;
    byte _type;
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      _type = field.type;
      _field_id = field.id;
      // Type 0 ends the struct; without it the loop keeps reading.
      if (_type == (byte) 0) {
        return;
      }
      // A repeated id builds a new object that replaces the earlier one.
      switch (_field_id) {
        case 0:
          if (_type == (byte) 12) {
            this.userResponse = new com.evernote.account.Note();
            this.userResponse.read(iprot);
            break;
          }
          // A known id whose type is not 12 is skipped whole and leaves its field as it was.
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 1:
          if (_type == (byte) 12) {
            this.featureSummary = new com.evernote.edam.error.ContentDecodeException();
            this.featureSummary.read(iprot);
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 2:
          if (_type == (byte) 12) {
            this.userProfile = new com.evernote.edam.error.AppFeedbackInfo();
            this.userProfile.read(iprot);
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 3:
          if (_type == (byte) 12) {
            this.syncChunk = new com.evernote.edam.error.EdamNotFoundException();
            this.syncChunk.read(iprot);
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
