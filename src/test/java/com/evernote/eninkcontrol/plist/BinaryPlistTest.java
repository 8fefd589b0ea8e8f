/*
 * Round-trips a one-entry dictionary through the binary plist writer and decoder. It checks that
 * accented text survives, and that decoding still works when the input stream returns fewer bytes
 * per read than were asked for. The write helper serializes into memory, so each test can give the
 * decoder both the bytes and their exact length.
 */
package com.evernote.eninkcontrol.plist;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The ink store's meta data, written by BinaryPlistWriter and read back by BPListDecoder.
 */
public class BinaryPlistTest {

    /**
     * Serializes into an in-memory buffer and returns its bytes; their length is what each test
     * passes to decode as the size to read.
     */
    private static byte[] write(PListDictionary dict) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryPlistWriter.write(dict, out);
        return out.toByteArray();
    }

    @Test
    public void accentedTextReadsBackAsWritten() throws IOException {
        PListDictionary dict = new PListDictionary();
        dict.putString("name", "Café");
        byte[] bytes = write(dict);

        PListDictionary read = (PListDictionary) BPListDecoder.decode(new ByteArrayInputStream(bytes), bytes.length, false);

        assertEquals("Café", read.getString("name"));
    }

    @Test
    public void storeDeliveredInChunksIsRead() throws IOException {
        PListDictionary dict = new PListDictionary();
        dict.putString("name", "notebook");
        byte[] bytes = write(dict);
        // a stream that hands out at most 16 bytes a read, as a content stream may
        FilterInputStream chunked = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps each read at 16 bytes but keeps the caller's offset, so the test passes
                // only if decode keeps reading until it has all the bytes it was told to expect.
                return super.read(b, off, Math.min(len, 16));
            }
        };

        PListDictionary read = (PListDictionary) BPListDecoder.decode(chunked, bytes.length, false);

        assertEquals("notebook", read.getString("name"));
    }
}
