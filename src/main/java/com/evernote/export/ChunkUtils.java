/*
 * Shared helpers for chunks laid out as a 4-byte big-endian length, a tag, the data and a 4-byte
 * CRC. The exporters write lengths and CRCs with writeIntBigEndian and copy data with
 * copyChunkWithCrc. That CRC covers the tag, then an optional head, then the data, so callers must
 * pass the same head bytes they wrote before the data. Readers use copyBytes to move an exact byte
 * count out of a stream.
 */
package com.evernote.export;

import com.evernote.bezier.ClientUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Helpers for reading and writing tagged chunks with CRC checksums.
 */
public class ChunkUtils {
    /**
     * Readers compare these with Arrays.equals against bytes read from a file, so each chunk tag
     * is four bytes and the trailer tag is six.
     */
    public static final byte[] metadataTag = utf8Bytes("skMf");
    public static final byte[] resourceTag = utf8Bytes("skRf");
    public static final byte[] endTag = utf8Bytes("IEND");
    public static final byte[] trailerTag = utf8Bytes("skitch");

    /**
     * Each thread reuses its own CRC32, which has to be reset before every chunk.
     */
    public static final ThreadLocal<CRC32> crcHolder = new ThreadLocal<CRC32>() {
        @Override
        protected CRC32 initialValue() {
            return new CRC32();
        }
    };

    public static byte[] buildUuidHeader(File resourceFile, UUID uuid) throws IOException {
        // Always 16 bytes, most significant long first, matching the two readLong calls that
        // decode it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16);
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeLong(uuid.getMostSignificantBits());
        dos.writeLong(uuid.getLeastSignificantBits());

        return baos.toByteArray();
    }

    public static void copyBytes(InputStream dis, OutputStream fos, int length, byte[] bytes) throws IOException {
        int lengthOfFile = length;
        // Copies in buffer-sized steps. For example, length 10000 with a 4096-byte buffer moves
        // 4096, 4096, then 1808 bytes; a length of 0 or less copies nothing.
        while (lengthOfFile > 0) {
            final int num = Math.min(bytes.length, lengthOfFile);
            final boolean read = ClientUtils.readFully(dis, bytes, 0, num);
            if (!read) break;

            if (num > 0) {
                fos.write(bytes, 0, num);
                lengthOfFile -= num;
            }
        }
        // A read that falls short leaves bytes outstanding and becomes an IOException rather than
        // a partial copy.
        if (lengthOfFile > 0) {
            throw new IOException("File is corrupted - could not read all the requested data from the file");
        }
    }

    public static int copyChunkWithCrc(InputStream dis, OutputStream fos, int length, byte[] head, byte[] tag, byte[] buffer) throws IOException {

        CRC32 crc = crcHolder.get();
        crc.reset();
        if (tag != null) crc.update(tag, 0, tag.length);
        if (head != null) crc.update(head, 0, head.length);

        int lengthOfFile = length;
        while (lengthOfFile > 0) {
            final int num = Math.min(buffer.length, lengthOfFile);
            final boolean read = ClientUtils.readFully(dis, buffer, 0, num);
            if (!read) break;
            if (num > 0) {
                fos.write(buffer, 0, num);
                crc.update(buffer, 0, num);
                lengthOfFile -= num;
            }
        }
        if (lengthOfFile > 0) {
            throw new IOException("File is corrupted - could not read all the requested data from the file");
        }
        // Narrowing keeps the low 32 bits of the CRC, which are exactly the four bytes a CRC field
        // holds.
        final long v = crc.getValue();
        return (int) v;
    }

    public static void writeBytes(OutputStream to, byte[] from) throws IOException {
        to.write(from, 0, from.length);
    }

    public static byte[] utf8Bytes(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeIntBigEndian(int value, byte[] array, int offset) {
        // Writes the most significant byte first, e.g. 0x0102030A becomes 01 02 03 0A. The array
        // needs four free bytes from offset.
        array[offset++] = (byte)((value >> 24) & 0xFF);
        array[offset++] = (byte)((value >> 16) & 0xFF);
        array[offset++] = (byte)((value >>  8) & 0xFF);
        array[offset  ] = (byte) (value        & 0xFF);
    }
}
