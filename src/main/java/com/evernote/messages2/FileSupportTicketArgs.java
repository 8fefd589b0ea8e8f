/*
 * Carries the arguments of a fileSupportTicket call, an authentication token and a SupportTicket,
 * and writes them as Thrift binary fields: the token as field 1 of string type (11), and the
 * ticket as field 2 of struct type (12), which the ticket writes itself.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

class FileSupportTicketArgs
{
  private static final TStruct fileSupportTicketArgsDesc = new TStruct("fileSupportTicket_args");
  private static final TField authenticationTokenFieldDesc = new TField("authenticationToken", (byte)11, (short)1);
  private static final TField ticketFieldDesc = new TField("ticket", (byte)12, (short)2);
  private String authenticationToken;
  private SupportTicket ticket;
  
  public FileSupportTicketArgs(String token, SupportTicket supportTicket)
  {
    authenticationToken = token;
    ticket = supportTicket;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // The cast requires a TBinaryProtocol: any other protocol fails with ClassCastException, and
    // null throws NullPointerException.
    if ((TBinaryProtocol)protocol == null) {
      throw null;
    }
    // A null argument is left out of the output entirely.
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenFieldDesc);
      protocol.writeString(authenticationToken);
    }
    if (ticket != null)
    {
      protocol.writeFieldBegin(ticketFieldDesc);
      ticket.write(protocol);
    }
    // end-of-fields marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
