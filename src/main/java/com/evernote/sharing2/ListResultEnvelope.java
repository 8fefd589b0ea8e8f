/*
 * Decodes a call result in which field 0 carries a list of contacts and fields 1 and 2 carry error
 * structs. read fills whichever fields arrive and leaves the rest null. The caller then checks
 * success, userException and systemException to learn the outcome.
 */
package com.evernote.sharing2;

import com.evernote.account.Contact;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import com.evernote.thrift.TServiceClient;

class ListResultEnvelope {
  /**
   * These fields are filled by read, and each stays null unless its field arrives with the
   * expected wire type.
   */
  List<Contact> success;
  AppFeedbackInfo userException;
  ContentDecodeException systemException;

  ListResultEnvelope(TServiceClient client) {}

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
              // The list is presized from the header count and filled with exactly that many
              // contacts, each decoded in place from the stream. A count of 0 gives an empty,
              // non-null list.
              this.success = new ArrayList<Contact>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                Contact contact;
                contact = new Contact();
                contact.read(iprot);
                this.success.add(contact);
              }
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        // Field 1 decodes as AppFeedbackInfo and field 2 as ContentDecodeException; a wrong wire
        // type is skipped and leaves the field null.
        case 1:
          if (__field.type == TType.STRUCT) {
            this.userException = new AppFeedbackInfo();
            this.userException.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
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
