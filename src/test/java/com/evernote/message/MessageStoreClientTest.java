/*
 * Runs MessageStoreClient.updateParticipants over Thrift binary protocols on in-memory streams.
 * The input protocol reads a reply prepared in advance, and the output protocol captures the
 * request. The reply is written by hand as a REPLY message whose field 0, success, holds a result
 * mapping participant id 42 to a contact. The test checks the returned map, and that the sent
 * bytes contain the method name, the token and the contact's name.
 */
package com.evernote.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.account.Contact;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** A thread's participants are changed through the message store, which returns the contacts it assigned. */
public class MessageStoreClientTest {

  @Test
  public void updateParticipantsSendsTheSpecAndReturnsTheAssignedContacts() throws TException {
    Contact ann = new Contact();
    ann.setName("Ann");
    UpdateParticipantsResult assigned = new UpdateParticipantsResult();
    assigned.putToParticipantIdsToContact(42L, ann);

    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(reply));
    out.writeMessageBegin(new TMessage("updateParticipants", TMessage.REPLY, 1));
    // Field id 0 is the success slot of a Thrift result struct; the field stop written after it
    // ends that struct.
    out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
    assigned.write(out);
    out.writeFieldStop();
    // Receives the request bytes the client writes.
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    MessageStoreClient client = new MessageStoreClient(
        new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(reply.toByteArray()))),
        new TBinaryProtocol(new TIOStreamTransport(sent)));

    UpdateParticipantsSpec spec = new UpdateParticipantsSpec();
    spec.setThreadId(7L);
    spec.addToParticipantsToAdd(ann);
    UpdateParticipantsResult result = client.updateParticipants("token-9", spec);

    assertEquals("Ann", result.getParticipantIdsToContact().get(42L).getName());
    // ISO-8859-1 maps every byte to one char, so ASCII strings inside the binary request can be
    // found with contains.
    String request = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
    assertTrue(request.contains("updateParticipants"));
    assertTrue(request.contains("token-9"));
    assertTrue(request.contains("Ann"));
  }
}
