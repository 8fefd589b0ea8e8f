/*
 * Decodes the reply struct of a team starter pack call into one of two fields: id 1 as an
 * AppFeedbackInfo and id 2 as a ContentDecodeException. Each is a struct (type 12) that reads
 * itself from the same stream. A field whose id never arrives stays null, so a caller can tell
 * which one came back by checking for null.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.TServiceClient;

class TeamStarterPackReply
{
  AppFeedbackInfo teamStarterPackResult;
  ContentDecodeException teamStarterPackRequestResult;
  
  TeamStarterPackReply(TServiceClient client) {}
  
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
      default: 
        // Unknown ids are skipped together with their whole value, so extra fields do not break
        // decoding.
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      case 2: 
        // A field 2 of any type other than struct is skipped rather than read, which keeps the
        // stream aligned on the next field header.
        if (field.type == 12)
        {
          teamStarterPackRequestResult = new ContentDecodeException();
          teamStarterPackRequestResult.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (field.type == 12)
        {
          teamStarterPackResult = new AppFeedbackInfo();
          teamStarterPackResult.read(protocol);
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
