/*
 * Drives the processor the way a comm engine page's call arrives. process encodes a method name,
 * message type 1 (Thrift's CALL) and sequence id 7, followed by a ShowArgs body, and reads those
 * bytes back as the processor's input. The processor's output protocol writes into the reply
 * buffer. RecordingBridge stands in for the app's PlacementBridge and appends every argument it is
 * handed, so a test checks what was dispatched by the list's size and element types. JUnit builds
 * a new test instance for every test, so the bridge and reply fields never carry calls or bytes
 * from one test into another.
 */
package com.evernote.messaging.args;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.inappmessage.AnalyticsEvent;
import com.evernote.inappmessage.MessageRequest;
import com.evernote.inappmessage.Placement;
import com.evernote.inappmessage.Priority;
import com.evernote.inappmessage.ShowRequest;
import com.evernote.messaging.rpc.bridge.PlacementBridge;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.transport.TIOStreamTransport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The comm engine page's calls, read off the wire and handed to the app's bridge by name. */
public class MessageRequestProcessorTest {

  /** Records what the processor hands on. */
  private static class RecordingBridge implements PlacementBridge {
    /**
     * Each bridge method appends its single argument here. The size is therefore the number of
     * dispatched calls, and each element can be cast back to the type its method takes.
     */
    final List<Object> calls = new ArrayList<>();

    @Override public void getMessages(MessageRequest request) { calls.add(request); }
    @Override public void show(ShowRequest request) { calls.add(request); }
    @Override public void sendAnalyticsEvent(AnalyticsEvent event) { calls.add(event); }
    @Override public void log(String message) { calls.add(message); }
    @Override public void dismissMessage(Placement placement) { calls.add(placement); }
    @Override public void saveInAppMessageState(byte[] state) { calls.add(state); }
    @Override public void placementsAvailable(List<Placement> placements) { calls.add(placements); }
    @Override public void fetchHtml(String uri) { calls.add(uri); }
  }

  private final RecordingBridge bridge = new RecordingBridge();
  private final ByteArrayOutputStream reply = new ByteArrayOutputStream();

  /**
   * The header names the method to dispatch, but the body is always a ShowArgs, whatever the name.
   * The assertion requires process to return true even for an unknown name; that failure shows up
   * only in the reply.
   */
  private void process(String method, ShowArgs args) throws TException {
    ByteArrayOutputStream call = new ByteArrayOutputStream();
    TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(call));
    out.writeMessageBegin(new TMessage(method, (byte) 1, 7));
    args.write(out);
    out.writeMessageEnd();
    TBinaryProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(call.toByteArray())));
    assertTrue(new MessageRequestProcessor(bridge).process(in, new TBinaryProtocol(new TIOStreamTransport(reply))));
  }

  @Test
  public void showCallReachesTheBridgeWithItsRequest() throws TException {
    ShowRequest request = new ShowRequest();
    request.setPlacement(Placement.BANNER);
    request.setPriority(Priority.HIGH);
    request.setHtml("<p>hi</p>");

    process("show", new ShowArgs(request));

    assertEquals(1, bridge.calls.size());
    ShowRequest received = (ShowRequest) bridge.calls.get(0);
    assertEquals(Placement.BANNER, received.getPlacement());
    assertEquals(Priority.HIGH, received.getPriority());
    assertEquals("<p>hi</p>", received.getHtml());
    // Show is answered with nothing: the reply buffer is still at zero bytes after the call.
    assertEquals(0, reply.size());
  }

  @Test
  public void unknownMethodIsAnsweredWithAnException() throws TException {
    process("noSuchCall", new ShowArgs());

    assertTrue(bridge.calls.isEmpty());
    // The reply is decoded with the same binary protocol. Its header echoes the name and sequence
    // id 7 with type 3, Thrift's EXCEPTION message type, and its body is a TApplicationException
    // read straight after the header.
    TBinaryProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(reply.toByteArray())));
    TMessage message = in.readMessageBegin();
    assertEquals("noSuchCall", message.name);
    assertEquals(3, message.type);
    assertEquals(7, message.seqid);
    TApplicationException error = TApplicationException.read(in);
    assertEquals(TApplicationException.UNKNOWN_METHOD, error.getType());
  }
}
