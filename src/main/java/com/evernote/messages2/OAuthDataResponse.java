/*
 * Decodes a response struct with four optional nested-struct fields: id 0 into an OAuthCredential
 * and ids 1 to 3 into the other three fields. read walks field headers until the stop marker,
 * creates a fresh object for each matching struct field and hands the protocol to that object's
 * read. Absent fields stay null, and a repeated id replaces the earlier object.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class OAuthDataResponse {
  OAuthDataResponse(ConstructorTag $constructor) {
  }

  OAuthCredential oAuthCredential;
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
        // Id 0 is an ordinary field id here and is handled like the others.
        case 0:
          if (_type == (byte) 12) {
            this.oAuthCredential = new OAuthCredential();
            this.oAuthCredential.read(iprot);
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
        // Unrecognized ids are skipped whole so the next header is read from the right place.
        default:
          TProtocolUtil.skip(iprot, _type, Integer.MAX_VALUE);
          break;
      }
    }
  }
}
