/*
 * Reads chunks from the start of the content at uri, as the PNG exporter lays them out: an 8-byte
 * signature, then length/tag/data/CRC records. containsChunks stops at the first metadata or
 * resource chunk. extractChunks writes the metadata chunk to the metadata file and each resource
 * chunk to a file named by its UUID header in the storage directory. Both treat EOFException from
 * readInt as the normal end of the chunk list.
 */
package com.evernote.export;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class StreamingChunkReader implements ChunkedArchive {
    private final Context context;
    private final Uri uri;

    public StreamingChunkReader(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public boolean containsChunks() throws IOException {
        // A null stream from the resolver is reported as having no chunks.
        final InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) return false;

        DataInputStream stream = new DataInputStream(inputStream);

        byte[] chunkID = new byte[4];

        // Moves past the 8-byte signature that comes before the first chunk.
        stream.skip(8);

        int chunkLen;
        try {
            // Loops until a matching tag appears or readInt reaches the end of the stream and
            // throws EOFException. For example, an image with only standard chunks returns false.
            do {
                chunkLen = stream.readInt();
                stream.read(chunkID);
                if (Arrays.equals(chunkID, ChunkUtils.metadataTag)
                        || Arrays.equals(chunkID, ChunkUtils.resourceTag)) return true;
                stream.skipBytes(chunkLen);  // skip chunk data
                stream.skipBytes(4);  // skip CRC
            }
            while (true);
        }
        catch (EOFException e) {
            return false;
        }
        finally {
            stream.close();
        }
    }

    @Override
    public void extractChunks(StorageLocations locations) throws IOException {

        final InputStream inputStream = context.getContentResolver().openInputStream(uri);
        // Unlike containsChunks, a null stream is an error here.
        if (inputStream == null) throw new IOException("input stream is null");

        DataInputStream stream = new DataInputStream(inputStream);

        try {
            byte[] chunkID = new byte[4];
            byte[] buff = new byte[4096];
            stream.skipBytes(8);
            int chunkLen;

            try {
                do {
                    chunkLen = stream.readInt();
                    stream.read(chunkID);
                    if (Arrays.equals(chunkID, ChunkUtils.metadataTag)) {
                        final OutputStream fos = new FileOutputStream(locations.getMetadataFile());
                        try {
                            ChunkUtils.copyBytes(stream, fos, chunkLen, buff);
                        }
                        finally {
                            fos.close();
                        }
                    }
                    else if (Arrays.equals(chunkID, ChunkUtils.resourceTag)) {
                        // The first 16 data bytes are the UUID written by buildUuidHeader, high
                        // half first. That UUID's string becomes the file name, and the remaining
                        // chunkLen - 16 bytes become the file content.
                        long high = stream.readLong();
                        long low = stream.readLong();

                        final String name = new UUID(high, low).toString();
                        // An existing file with the same name in the storage directory is
                        // overwritten.
                        final OutputStream resourceFos = new FileOutputStream(new File(locations.getExternalStorageDirectory(), name));

                        try {
                            ChunkUtils.copyBytes(inputStream, resourceFos, chunkLen-16, buff);
                        }
                        finally {
                            resourceFos.close();
                        }
                    }
                    else {
                        // Chunks of any other type, such as image data, are skipped by their
                        // length.
                        stream.skipBytes(chunkLen);
                    }
                    // Every branch leaves the stream at the CRC, which is read and discarded so
                    // the next readInt lands on the next length.
                    stream.readInt(); // skip crc
                }
                while (true);
            }
            catch (EOFException e) {
                // end of the stream reached
            }
        }
        finally {
            stream.close();
        }
    }
}
