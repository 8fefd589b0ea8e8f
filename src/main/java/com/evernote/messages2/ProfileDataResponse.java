/*
 * Decodes a response struct whose id 1 fills userProfile and ids 2 and 3 fill featureSummary and
 * syncChunk, each a nested struct. read loops over field headers until the stop marker, building a
 * fresh object per matching field and letting its read consume the contents; unreceived fields
 * stay null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class ProfileDataResponse {
  ProfileDataResponse(ConstructorTag $constructor) {
  }

  com.evernote.edam.error.AppFeedbackInfo userProfile;
  com.evernote.edam.error.ContentDecodeException featureSummary;
  com.evernote.edam.error.EdamNotFoundException syncChunk;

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
      // A repeated id replaces the earlier object; a known id whose type is not 12 is skipped and
      // leaves its field unchanged.
      switch (_field_id) {
        case 1:
          if (_type == (byte) 12) {
            this.userProfile = new com.evernote.edam.error.AppFeedbackInfo();
            this.userProfile.read(iprot);
            break;
          }
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
        case 2:
          if (_type == (byte) 12) {
            this.featureSummary = new com.evernote.edam.error.ContentDecodeException();
            this.featureSummary.read(iprot);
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
        // Unrecognized ids are skipped whole so the next header is read from the right place.
        default:
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
      }
    }
  }
}
