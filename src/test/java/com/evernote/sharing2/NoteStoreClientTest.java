package com.evernote.sharing2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evernote.account.LogFile;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.ReminderSpec;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The note store client sends a note through the binary protocol and reads the service's note
 * back; the server's side is played by bytes written here.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteStoreClientTest {

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Test
    public void updateNoteSendsTheNoteAndReturnsTheServiceCopy() throws Exception {
        Note note = noteWithResource();
        NoteStoreClient client = clientReplying(reply("updateNote", 1, 0, note));

        Note returned = client.updateNote("token", note);

        assertEquals(note, returned);
        TProtocol request = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(sent.toByteArray())));
        TMessage message = request.readMessageBegin();
        assertEquals("updateNote", message.name);
        assertEquals(TMessage.CALL, message.type);
        assertEquals(1, message.seqid);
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
        assertArrayEquals(new byte[] {1, 2, 3}, onTheWire.getResources().get(0).getData().getBody());
    }

    @Test
    public void serviceErrorsAreThrown() throws Exception {
        AppFeedbackInfo refused = new AppFeedbackInfo(EdamErrorCode.PERMISSION_DENIED);
        NoteStoreClient client = clientReplying(reply("updateNote", 1, 1, refused));
        try {
            client.updateNote("token", noteWithResource());
            fail("a reply with a user exception must throw it");
        } catch (AppFeedbackInfo expected) {
            assertEquals(EdamErrorCode.PERMISSION_DENIED, expected.getErrorCode());
        }

        client = clientReplying(reply("expungeNote", 7, 0, null));
        try {
            client.expungeNote("token", "guid");
            fail("a reply to another request must be refused");
        } catch (TApplicationException expected) {
            assertEquals(TApplicationException.BAD_SEQUENCE_ID, expected.getType());
        }
    }

    private NoteStoreClient clientReplying(byte[] reply) {
        TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(reply)));
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(sent));
        return new NoteStoreClient(in, out);
    }

    /** A reply message whose result struct holds value (a Note or an AppFeedbackInfo) in field id. */
    private static byte[] reply(String method, int seqId, int id, Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol p = new TBinaryProtocol(new TIOStreamTransport(bytes));
        p.writeMessageBegin(new TMessage(method, TMessage.REPLY, seqId));
        p.writeStructBegin(new TStruct(method + "_result"));
        if (value != null) {
            p.writeFieldBegin(new TField("value", TType.STRUCT, (short) id));
            if (value instanceof Note) {
                ((Note) value).write(p);
            } else {
                ((AppFeedbackInfo) value).write(p);
            }
            p.writeFieldEnd();
        }
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeMessageEnd();
        return bytes.toByteArray();
    }

    private static Note noteWithResource() {
        LogFile data = new LogFile();
        data.setBody(new byte[] {1, 2, 3});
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
