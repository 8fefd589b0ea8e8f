/*
 * Checks the binary protocol by having the tree's Preferences and AccessInfo structs write
 * themselves to an in-memory byte stream and read themselves back. The helpers build a reader over
 * a byte array, serialize a Preferences, and build a sample with a sequence number and a map
 * holding one two-item list and one empty list. The tests cover round trips, the exact bytes of a
 * one-field struct, truncated input, and skipping fields of unexpected type or id. They also cover
 * malformed values and the message header with its version check.
 */
package com.evernote.thrift.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.evernote.sharing2.Preferences;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.workspace2.AccessInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** The binary protocol under the tree's own structs: they write and read themselves through it. */
public class TBinaryProtocolTest {

  /**
   * Reads pull from the array until it runs out; running out mid-read surfaces as a transport
   * END_OF_FILE error, as the truncation test expects.
   */
  private static TBinaryProtocol reader(byte[] bytes) {
    return new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes)));
  }

  private static byte[] bytesOf(Preferences preferences) throws TException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    preferences.write(new TBinaryProtocol(new TIOStreamTransport(out)));
    return out.toByteArray();
  }

  /**
   * A new object on each call lets a read-back struct be compared with a freshly built equal one.
   * The empty list checks that a zero-length list survives the round trip.
   */
  private static Preferences preferences() {
    Preferences preferences = new Preferences();
    preferences.setUpdateSequenceNum(42);
    preferences.putToPreferences("shortcuts", Arrays.asList("nb-1", "tag-7"));
    preferences.putToPreferences("empty", Collections.<String>emptyList());
    return preferences;
  }

  @Test
  public void structsWrittenAreReadBackEqual() throws TException {
    Preferences read = new Preferences();
    read.read(reader(bytesOf(preferences())));
    // Equality with a fresh sample shows that the whole map came back, including the empty list.
    assertEquals(preferences(), read);
    assertEquals(Arrays.asList("nb-1", "tag-7"), read.getPreferences().get("shortcuts"));

    AccessInfo info = new AccessInfo();
    info.setViewed(true);
    // A timestamp above the 32-bit range checks that this field travels as a full 64-bit value.
    info.setViewedTimestamp(1_600_000_000_123L);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    info.write(new TBinaryProtocol(new TIOStreamTransport(out)));
    AccessInfo back = new AccessInfo();
    back.read(reader(out.toByteArray()));
    assertEquals(info, back);
    // A field never set before writing must still read as unset.
    assertFalse(back.isSetAccessRequestedTimestamp());
  }

  @Test
  public void bytesFollowTheBinaryLayout() throws TException {
    Preferences preferences = new Preferences();
    // 258 = 1 * 256 + 2, so its four big-endian bytes are 0, 0, 1, 2.
    preferences.setUpdateSequenceNum(258);
    // field type 8 (i32), id 1, value big-endian, then the stop byte
    assertArrayEquals(new byte[] {8, 0, 1, 0, 0, 1, 2, 0}, bytesOf(preferences));
  }

  @Test
  public void truncatedMessageFailsAtEndOfFile() throws TException {
    byte[] whole = bytesOf(preferences());
    try {
      // Cutting off the last three bytes removes the closing stop byte among others, so the read
      // runs past the end of the stream. It fails with a transport error, not a protocol error.
      new Preferences().read(reader(Arrays.copyOf(whole, whole.length - 3)));
      fail("a truncated struct must not read");
    } catch (TTransportException e) {
      assertEquals(TTransportException.END_OF_FILE, e.getType());
    }
  }

  @Test
  public void fieldOfTheWrongTypeIsSkipped() throws TException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TBinaryProtocol prot = new TBinaryProtocol(new TIOStreamTransport(out));
    // Field 1 is written as a string where Preferences expects a number, and field 9 is unknown to
    // it. Both must be skipped by their declared types, leaving neither field set.
    prot.writeFieldBegin(new TField("updateSequenceNum", TType.STRING, (short) 1));
    prot.writeString("not a number");
    prot.writeFieldBegin(new TField("unknown", TType.LIST, (short) 9));
    prot.writeListBegin(new TList(TType.I64, 2));
    prot.writeI64(1);
    prot.writeI64(2);
    prot.writeFieldStop();
    byte[] tail = bytesOf(preferences());
    // A complete struct follows the first one's stop byte in the same stream.
    out.write(tail, 0, tail.length);

    TBinaryProtocol in = reader(out.toByteArray());
    Preferences read = new Preferences();
    read.read(in);
    assertFalse(read.isSetUpdateSequenceNum());
    assertFalse(read.isSetPreferences());
    // the stream stays aligned: the next struct reads whole
    Preferences next = new Preferences();
    // Reading the second struct whole proves that skipping consumed exactly the string and the
    // two-item i64 list, no more and no less.
    next.read(in);
    assertEquals(preferences(), next);
  }

  @Test
  public void malformedValuesAreProtocolErrors() throws TException {
    // A field header whose type byte names no field type is rejected as INVALID_DATA.
    assertProtocolError(new byte[] {99, 0, 1, 0}, TProtocolException.INVALID_DATA);
    // a string field whose length is negative
    assertProtocolError(new byte[] {11, 0, 1, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}, TProtocolException.NEGATIVE_SIZE);
  }

  /**
   * Only a TProtocolException counts; a transport error or any other exception propagates and
   * fails the calling test.
   */
  private static void assertProtocolError(byte[] bytes, int type) throws TException {
    try {
      new Preferences().read(reader(bytes));
      fail("malformed bytes must not read");
    } catch (TProtocolException e) {
      assertEquals(type, e.getType());
    }
  }

  @Test
  public void messageHeaderCarriesVersionTypeAndSequence() throws TException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new TBinaryProtocol(new TIOStreamTransport(out)).writeMessageBegin(new TMessage("getPreferences", TMessage.CALL, 7));
    TMessage message = reader(out.toByteArray()).readMessageBegin();
    assertEquals("getPreferences", message.name);
    assertEquals(TMessage.CALL, message.type);
    assertEquals(7, message.seqid);

    byte[] badVersion = out.toByteArray();
    // Byte 1 lies in the header's leading version bytes; changing it makes readMessageBegin refuse
    // with BAD_VERSION.
    badVersion[1] = 2;
    try {
      reader(badVersion).readMessageBegin();
      fail("a header of another version must not read");
    } catch (TProtocolException e) {
      assertEquals(TProtocolException.BAD_VERSION, e.getType());
    }
  }
}
