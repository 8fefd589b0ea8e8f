/*
 * Decodes a tier selection reply struct from a Thrift protocol into three fields. Each is filled
 * only when its id arrives as a struct (type 12): id 1 as a ContentDecodeException, id 2 as an
 * AppFeedbackInfo and id 3 as an EdamNotFoundException. Ids not listed, and listed ids of another
 * type, are skipped. A field whose id is never read stays null, so a caller checks which one is
 * non-null.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;

class TierSelectionReply
{
  ContentDecodeException tierSelectionFirstResult;
  AppFeedbackInfo tierSelectionSecondResult;
  EdamNotFoundException tierSelectionThirdResult;
  
  /**
   * The client is not kept, and the object starts with all three fields null.
   */
  TierSelectionReply(TServiceClient client) {}
  
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      // a field type of 0 ends the struct
      if (field.type == 0) {
        break;
      }
      switch (field.id)
      {
      // Skipping consumes the whole value of an unexpected field, so the next readFieldBegin lands
      // on a field header.
      default: 
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      case 3: 
        if (field.type == 12)
        {
          tierSelectionThirdResult = new EdamNotFoundException();
          tierSelectionThirdResult.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (field.type == 12)
        {
          tierSelectionSecondResult = new AppFeedbackInfo();
          tierSelectionSecondResult.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (field.type == 12)
        {
          tierSelectionFirstResult = new ContentDecodeException();
          tierSelectionFirstResult.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
}
