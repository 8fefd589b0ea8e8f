package com.evernote.sharing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The note store client sends a call and reads its reply: a value, a declared error, a stray reply. */
public class NoteStoreClientTest {

  /** A reply of type 2 for the given sequence id whose struct the writer fills. */
  private interface Body {
    void write(TProtocol out) throws TException;
  }

  private static byte[] reply(int seqId, Body body) throws TException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(bytes));
    out.writeMessageBegin(new TMessage("expungeNotebook", (byte) 2, seqId));
    body.write(out);
    out.writeFieldStop();
    return bytes.toByteArray();
  }

  private static NoteStoreClient client(byte[] reply, ByteArrayOutputStream sent) {
    TBinaryProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(reply)));
    TBinaryProtocol out = new TBinaryProtocol(new TIOStreamTransport(sent), false, true);
    return new NoteStoreClient(in, out);
  }

  @Test
  public void expungeSendsTheCallAndReturnsTheUpdateNumber() throws Exception {
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    byte[] answer = reply(1, out -> {
      out.writeFieldBegin(new TField("success", (byte) 8, (short) 0));
      out.writeI32(4711);
    });

    assertEquals(4711, client(answer, sent).expungeNotebook("token-1", "nb-guid"));
    String request = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
    assertTrue(request.contains("expungeNotebook"));
    assertTrue(request.contains("token-1"));
    assertTrue(request.contains("nb-guid"));
  }

  @Test
  public void declaredErrorsAndStrayRepliesAreThrown() throws Exception {
    byte[] notFound = reply(1, out -> {
      out.writeFieldBegin(new TField("notFoundException", (byte) 12, (short) 3));
      EdamNotFoundException error = new EdamNotFoundException();
      error.setIdentifier("Tag.guid");
      error.write(out);
    });
    try {
      client(notFound, new ByteArrayOutputStream()).expungeTag("token-1", "tag-guid");
      fail();
    } catch (EdamNotFoundException expected) {
      assertEquals("Tag.guid", expected.getIdentifier());
    }

    byte[] stray = reply(9, out -> { });
    try {
      client(stray, new ByteArrayOutputStream()).expungeTag("token-1", "tag-guid");
      fail();
    } catch (TApplicationException expected) {
      assertTrue(expected.getMessage().contains("out of sequence"));
    }
  }
}
