/*
 * Decodes a response struct whose ids 1, 2 and 3 each hold a nested struct: read walks field
 * headers until the stop marker, builds a fresh object for each matching struct field and lets
 * that object's own read consume its contents. Fields never received stay null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class FeatureDataResponse {
  FeatureDataResponse(ConstructorTag $constructor) {
  }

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
      // Type 0 is the stop marker and the only way out of the loop.
      if (_type == (byte) 0) {
        return;
      }
      // A struct field that arrives twice is read twice, the later object replacing the earlier
      // one.
      switch (_field_id) {
        case 1:
          if (_type == (byte) 12) {
            this.featureSummary = new com.evernote.edam.error.ContentDecodeException();
            this.featureSummary.read(iprot);
            break;
          }
          // A known id with a type other than 12 is skipped whole and leaves the field unchanged.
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
        // Unrecognized ids are skipped whole so reading resumes at the next field header.
        default:
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
      }
    }
  }
}
