/*
 * Runs SyncMessagesClient against a canned server reply. The test writes a syncMessages REPLY
 * whose field 0, success, holds a MessageResponse, and hands the client one protocol that reads
 * that reply and writes the outgoing call into another buffer. The client sends its request and
 * reads the answer on that same protocol. The response must therefore decode to the canned guid
 * and message, and the sent bytes must contain the method name, the token and the request guid.
 */
package com.evernote.messaging.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.inappmessage.InAppMessage;
import com.evernote.inappmessage.MessageRequest;
import com.evernote.inappmessage.MessageResponse;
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

/** In-app messages are fetched from the message service: the request goes out, the messages come back. */
public class SyncMessagesClientTest {

  @Test
  public void syncMessagesSendsTheRequestAndReturnsTheServersMessages() throws TException {
    MessageResponse served = new MessageResponse();
    served.setMessageRequestGuid("req-1");
    InAppMessage message = new InAppMessage();
    message.setKey("welcome");
    served.addToMessages(message);

    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(reply));
    out.writeMessageBegin(new TMessage("syncMessages", TMessage.REPLY, 1));
    // Field id 0 named success is where Thrift places a method's return value in its result
    // struct.
    out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
    served.write(out);
    // Only the field stop is written: the binary protocol adds no bytes for a struct's or
    // message's end, so the canned reply is already complete.
    out.writeFieldStop();
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    // One transport serves both directions: reads come from the canned reply and writes go to
    // sent.
    TBinaryProtocol both = new TBinaryProtocol(new TIOStreamTransport(
        new ByteArrayInputStream(reply.toByteArray()), sent));

    MessageRequest request = new MessageRequest();
    request.setGuid("req-1");
    MessageResponse response = new SyncMessagesClient(both).syncMessages("token-3", request);

    assertEquals("req-1", response.getMessageRequestGuid());
    assertEquals("welcome", response.getMessages().get(0).getKey());
    // ISO-8859-1 maps every byte to one char, so the ASCII strings the protocol wrote can be found
    // with contains without parsing the framing.
    String call = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
    assertTrue(call.contains("syncMessages"));
    assertTrue(call.contains("token-3"));
    assertTrue(call.contains("req-1"));
  }
}
