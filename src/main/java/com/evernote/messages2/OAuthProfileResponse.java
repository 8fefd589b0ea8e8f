/*
 * Decodes a response struct with an OAuthCredential at id 0 and three other nested structs at ids
 * 1 to 3, where id 2 fills userProfile and id 3 fills syncChunk. read loops over field headers
 * until the stop marker, building each matching field fresh and letting its read consume the
 * nested data; fields never received remain null.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class OAuthProfileResponse {
  OAuthProfileResponse(ConstructorTag $constructor) {
  }

  OAuthCredential oAuthCredential;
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
      // Type 0 ends the struct; nothing else leaves the loop.
      if (_type == (byte) 0) {
        return;
      }
      // A repeated id builds a new object that replaces the earlier one.
      switch (_field_id) {
        case 0:
          if (_type == (byte) 12) {
            this.oAuthCredential = new OAuthCredential();
            this.oAuthCredential.read(iprot);
            break;
          }
          // Id 0 with a type other than 12 is skipped whole, as are the mismatched cases below.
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
