/*
 * Gives UtilityStoreClient a canned Thrift binary reply and records what it sends. clientReplying
 * writes a reply header with the method name and sequence id, then the body's field and a field
 * stop, into a byte array that becomes the client's input. The client's output goes to the shared
 * sent buffer. The tests check a string result, a declared AppFeedbackInfo error that is thrown as
 * an exception, and a reply whose sequence id matches no call being refused with BAD_SEQUENCE_ID.
 */
package com.evernote.messages2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.thrift.TApplicationException;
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

/** The utility store's calls: the request goes out, the reply's value or declared error comes back. */
public class UtilityStoreClientTest {

  /**
   * JUnit creates a new test instance for each test, so this buffer holds only the bytes written
   * by that test's calls.
   */
  private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

  /** A client whose server answers with what {@code reply} writes after a reply header. */
  private UtilityStoreClient clientReplying(String method, int seqid, Body reply) throws TException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(bytes));
    // Message type 2 is Thrift's REPLY type.
    out.writeMessageBegin(new TMessage(method, (byte) 2, seqid));
    reply.write(out);
    // The body writes only its field header and value; the field stop ends the result struct.
    out.writeFieldStop();
    TBinaryProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes.toByteArray())));
    return new UtilityStoreClient(in, new TBinaryProtocol(new TIOStreamTransport(sent)));
  }

  interface Body {
    /**
     * Writes one result field, header and value, or writes nothing for an empty body.
     */
    void write(TBinaryProtocol out) throws TException;
  }

  @Test
  public void configValuesComeBackAsTheReplyString() throws TException {
    UtilityStoreClient client = clientReplying("getConfigValuesAsJSON", 1, out -> {
      // Field id 0, named "success", carries a call's return value in Thrift results.
      out.writeFieldBegin(new TField("success", TType.STRING, (short) 0));
      out.writeString("{\"a\":1}");
    });

    assertEquals("{\"a\":1}", client.getConfigValuesAsJSON("token-1", new ConfigValuesRequest()));
    // ISO-8859-1 maps each byte to one char, so contains() can find the ASCII method name and
    // token inside the binary request.
    String request = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
    assertTrue(request.contains("getConfigValuesAsJSON"));
    assertTrue(request.contains("token-1"));
  }

  @Test
  public void declaredErrorIsThrownAndAStrayReplyIsRefused() throws TException {
    UtilityStoreClient failing = clientReplying("getConfigValuesAsJSON", 1, out -> {
      // Field id 1 carries the declared exception, written here as a nested AppFeedbackInfo
      // struct.
      out.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
      new AppFeedbackInfo(EdamErrorCode.PERMISSION_DENIED).write(out);
    });
    try {
      failing.getConfigValuesAsJSON("token", new ConfigValuesRequest());
      fail();
    } catch (AppFeedbackInfo expected) {
      assertEquals(EdamErrorCode.PERMISSION_DENIED, expected.getErrorCode());
    }

    // Sequence id 1 works for the other replies, so it is the one a new client uses on its first
    // call; 9 matches no call, and the client must refuse the reply before reading its empty body.
    UtilityStoreClient stray = clientReplying("getConfigValuesAsJSON", 9, out -> { });
    try {
      stray.getConfigValuesAsJSON("token", new ConfigValuesRequest());
      fail();
    } catch (TApplicationException expected) {
      assertEquals(TApplicationException.BAD_SEQUENCE_ID, expected.getType());
    }
  }
}
