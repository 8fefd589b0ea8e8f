/*
 * Tests NoteStoreClient against a server made of prepared bytes. clientReplying gives the client
 * one protocol that reads a ready reply and another that writes into the shared sent buffer.
 * noteReply builds a reply whose result holds a note in field 0. countReply frames a reply whose
 * fields come from a Body lambda. The tests decode what was sent to check the method name, call
 * type, sequence id and argument fields. They also check that a declared error in the reply is
 * thrown, and that a reply carrying another sequence id is refused.
 */
package com.evernote.sharing2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.account.LogFile;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.ReminderSpec;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The note store client sends a call through the binary protocol and reads its reply: a note, a
 * count, a declared error, a stray reply. The server's side is played by bytes written here.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteStoreClientTest {

    /**
     * JUnit makes a new instance per test, so this buffer collects only the requests of one test.
     * In the error test it collects all three clients' requests.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Test
    public void updateNoteSendsTheNoteAndReturnsTheServiceCopy() throws Exception {
        Note note = noteWithResource();
        // Sequence id 1 is the one a new client's first call uses, as the request check below
        // confirms.
        NoteStoreClient client = clientReplying(noteReply("updateNote", 1, note));

        Note returned = client.updateNote("token", note);

        // The fake server echoes the note, so the returned copy must equal the one sent.
        assertEquals(note, returned);
        // Replays the request bytes through a reading protocol to decode the call as a server
        // would.
        TProtocol request = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(sent.toByteArray())));
        TMessage message = request.readMessageBegin();
        assertEquals("updateNote", message.name);
        assertEquals(TMessage.CALL, message.type);
        assertEquals(1, message.seqid);
        // Field 1 must be the auth token string and field 2 the note struct, in that order.
        request.readStructBegin();
        TField token = request.readFieldBegin();
        assertEquals(1, token.id);
        assertEquals("token", request.readString());
        request.readFieldEnd();
        TField sentNote = request.readFieldBegin();
        assertEquals(2, sentNote.id);
        Note onTheWire = new Note();
        onTheWire.read(request);
        assertEquals(note, onTheWire);
        // The resource body bytes must survive the round trip, beyond the equality check on the
        // whole note.
        assertArrayEquals(new byte[] {1, 2, 3}, onTheWire.getResources().get(0).getData().getBody());
    }

    @Test
    public void expungeSendsTheCallAndReturnsTheUpdateNumber() throws Exception {
        NoteStoreClient client = clientReplying(countReply(1, out -> {
            // Field 0 of type I32 is the success value, so 4711 is what the call must return.
            out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
            out.writeI32(4711);
        }));

        assertEquals(4711, client.expungeNotebook("token-1", "nb-guid"));
        // ISO-8859-1 maps each byte to one char, so the ASCII names and strings in the request can
        // be found with contains without decoding the protocol.
        String request = new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(request.contains("expungeNotebook"));
        assertTrue(request.contains("token-1"));
        assertTrue(request.contains("nb-guid"));
    }

    @Test
    public void declaredErrorsAndStrayRepliesAreThrown() throws Exception {
        // A reply whose field 3 holds a not-found struct must make the client throw that error
        // with its identifier.
        Body notFound = out -> {
            out.writeFieldBegin(new TField("notFoundException", TType.STRUCT, (short) 3));
            EdamNotFoundException error = new EdamNotFoundException();
            error.setIdentifier("Tag.guid");
            error.write(out);
        };
        // The reply is named expungeNotebook even for this expungeTag call; only its sequence id
        // and fields vary between cases.
        NoteStoreClient client = clientReplying(countReply(1, notFound));
        try {
            client.expungeTag("token-1", "tag-guid");
            fail("a reply with a declared error must throw it");
        } catch (EdamNotFoundException expected) {
            assertEquals("Tag.guid", expected.getIdentifier());
        }
        // the reader shared by the other calls takes the same field as the not-found error
        client = clientReplying(countReply(1, notFound));
        try {
            // findNotes with offset 0 and at most 10 results reads the same field 3 from its
            // reply.
            client.findNotes("token-1", new com.evernote.edam.notestore.NoteFilter(), 0, 10);
            fail("a reply with a declared error must throw it");
        } catch (EdamNotFoundException expected) {
            assertEquals("Tag.guid", expected.getIdentifier());
        }

        // Sequence id 9 does not match the client's first call, so the reply must be refused with
        // BAD_SEQUENCE_ID.
        client = clientReplying(countReply(9, out -> { }));
        try {
            client.expungeTag("token-1", "tag-guid");
            fail("a reply to another request must be refused");
        } catch (TApplicationException expected) {
            assertEquals(TApplicationException.BAD_SEQUENCE_ID, expected.getType());
        }
    }

    /** Fills the result struct of a reply. */
    private interface Body {
        /**
         * Writes the reply's result fields after the message header; countReply then adds the
         * field stop.
         */
        void write(TProtocol out) throws TException;
    }

    /** A reply to expungeNotebook or expungeTag with the given sequence id. */
    private static byte[] countReply(int seqId, Body body) throws TException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(bytes));
        // The name is fixed to expungeNotebook, whichever call the reply answers.
        out.writeMessageBegin(new TMessage("expungeNotebook", TMessage.REPLY, seqId));
        body.write(out);
        // The field stop tells the reader that the result struct has no more fields.
        out.writeFieldStop();
        return bytes.toByteArray();
    }

    private NoteStoreClient clientReplying(byte[] reply) {
        // The client reads from the reply bytes and writes into the sent buffer through two
        // separate protocols.
        TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(reply)));
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(sent));
        return new NoteStoreClient(in, out);
    }

    /** A reply message whose result struct holds the note as its value. */
    private static byte[] noteReply(String method, int seqId, Note note) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol p = new TBinaryProtocol(new TIOStreamTransport(bytes));
        p.writeMessageBegin(new TMessage(method, TMessage.REPLY, seqId));
        // In the binary protocol, struct begin and end, field end and message end write no bytes,
        // so this frame ends in the same bytes as countReply's shorter one.
        p.writeStructBegin(new TStruct(method + "_result"));
        p.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
        note.write(p);
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeMessageEnd();
        return bytes.toByteArray();
    }

    /**
     * Builds a note with a tag, attributes, a sequence number and one resource carrying a 3-byte
     * body and a source URL, so the equality checks cover nested structs and lists.
     */
    private static Note noteWithResource() {
        LogFile data = new LogFile();
        data.setBody(new byte[] {1, 2, 3});
        // The size of 3 matches the body's length.
        data.setSize(3);
        ResourceAttributes resourceAttributes = new ResourceAttributes();
        resourceAttributes.setSourceURL("https://example.org/a.png");
        NoteResource resource = new NoteResource();
        resource.setGuid("resource-guid");
        resource.setMime("image/png");
        resource.setData(data);
        resource.setAttributes(resourceAttributes);
        ReminderSpec attributes = new ReminderSpec();
        attributes.setSubjectDate(1000L);
        attributes.setLatitude(31.5);
        Note note = new Note();
        note.setGuid("note-guid");
        note.setTitle("Title");
        note.setContent("<en-note>hi</en-note>");
        note.setUpdateSequenceNum(5);
        note.setActive(true);
        note.setTagGuids(Collections.singletonList("tag-guid"));
        note.setResources(Collections.singletonList(resource));
        note.setAttributes(attributes);
        return note;
    }
}
