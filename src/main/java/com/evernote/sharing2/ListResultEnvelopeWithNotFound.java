/*
 * Decodes a call result whose field 0 is a list of shared notebooks and whose fields 1 to 3 are
 * error structs. read creates an object only for each field that arrives with the expected type.
 * The others stay null, so the caller checks success and all three error fields.
 */
package com.evernote.sharing2;

import com.evernote.account.SharedNotebook;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import com.evernote.thrift.TServiceClient;

class ListResultEnvelopeWithNotFound {
  List<SharedNotebook> success;
  AppFeedbackInfo userException;
  EdamNotFoundException notFoundException;
  ContentDecodeException systemException;

  ListResultEnvelopeWithNotFound(TServiceClient client) {}

  /**
   * Loops to the stop marker, dispatching on field ID. Unknown IDs and mismatched types are
   * skipped whole, so later fields still decode.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 0:
          if (__field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // The list is sized from the header count and read element by element, each notebook
              // decoding itself. A count of 0 gives an empty, non-null list.
              this.success = new ArrayList<SharedNotebook>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                SharedNotebook sharedNotebook;
                sharedNotebook = new SharedNotebook();
                sharedNotebook.read(iprot);
                this.success.add(sharedNotebook);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 1:
          if (__field.type == TType.STRUCT) {
            this.userException = new AppFeedbackInfo();
            this.userException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        // Here field 2 is the EdamNotFoundException and field 3 the ContentDecodeException.
        // ListResultEnvelope reads ContentDecodeException from field 2, so the IDs do not line up
        // between the two envelopes.
        case 2:
          if (__field.type == TType.STRUCT) {
            this.notFoundException = new EdamNotFoundException();
            this.notFoundException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (__field.type == TType.STRUCT) {
            this.systemException = new ContentDecodeException();
            this.systemException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }
}
