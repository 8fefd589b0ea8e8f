/*
 * Finds embedded chunks through a trailer at the end of the content, where the last 10 bytes hold
 * a 4-byte total chunk size and a 6-byte trailerTag. readTrailerOffset turns that size into the
 * offset where the chunk block starts. containsChunks and extractChunks each reopen the uri, skip
 * to that offset and walk length/tag/data/CRC records. A missing trailer tag surfaces as
 * ChunkFormatException, which both public methods treat as having no chunks.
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

public class TrailerChunkReader implements ChunkedArchive {
    private final Context context;
    private final Uri uri;

    public TrailerChunkReader(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    private int readTrailerOffset() throws IOException, ChunkFormatException {
        final InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) throw new IOException("input stream is null");

        try {
        byte[] trailerID = new byte[6];

        // available() is taken as the total content length, so the offset math depends on the
        // stream reporting the full size.
        int available = inputStream.available();

        DataInputStream stream = new DataInputStream(inputStream);
        // Positions the reader at the last 10 bytes: 4 for the chunk block size, then 6 for the
        // trailer tag.
        stream.skipBytes(inputStream.available() - 10);

        int chunkLen = stream.readInt();
        stream.read(trailerID, 0, 6);

        if (Arrays.equals(trailerID, ChunkUtils.trailerTag)) {
            inputStream.close();
            // The chunk block ends where the trailer begins, so it starts at total length minus
            // block size minus 10. For example, 50000 bytes with size 1200 gives 38790.
            return available - chunkLen - 10;
        }
        else throw new ChunkFormatException();
        }
        finally {
            inputStream.close();
        }
    }

    @Override
    public boolean containsChunks() throws IOException {
        byte[] chunkID = new byte[4];
        int chunkLen;
        try {
            // Throws ChunkFormatException, mapped to false below, before any chunk is read when
            // the trailer tag does not match.
            int offset = readTrailerOffset();

            final InputStream inputStream = context.getContentResolver().openInputStream(uri);
            DataInputStream stream = new DataInputStream(inputStream);
            try {
                stream.skipBytes(offset);
                do {
                    chunkLen = stream.readInt();
                    stream.read(chunkID);
                    // Returns true at the first metadata or resource chunk. Any other tag is
                    // skipped with its CRC, and the loop continues until EOFException.
                    if (Arrays.equals(chunkID, ChunkUtils.metadataTag)
                            || Arrays.equals(chunkID, ChunkUtils.resourceTag)) return true;
                    stream.skipBytes(chunkLen);  // skip chunk data
                    stream.skipBytes(4);  // skip CRC
                }
                while (true);
            }
            finally {
                stream.close();
            }
        }
        catch (ChunkFormatException e) {
            return false;
        }
        catch (EOFException e) {
            return false;
        }

    }

    @Override
    public void extractChunks(StorageLocations locations) throws IOException {
        byte[] chunkID = new byte[4];
        int chunkLen;
        byte[] buff = new byte[4096];

        try {
            int offset = readTrailerOffset();
            final InputStream inputStream = context.getContentResolver().openInputStream(uri);
            DataInputStream stream = new DataInputStream(inputStream);
            try {
                // The offset already points at the first chunk after the image data, so there is
                // no signature to skip.
                stream.skipBytes(offset);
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

                        // Reads past the CRC without checking it, so the next readInt lands on the
                        // next chunk length.
                        stream.readInt();
                    }
                    else if (Arrays.equals(chunkID, ChunkUtils.resourceTag)) {
                        // The 16-byte UUID header, most significant long first, names the resource
                        // file. The remaining chunkLen - 16 bytes are its content.
                        long high = stream.readLong();
                        long low = stream.readLong();

                        final String name = new UUID(high, low).toString();
                        final OutputStream resourceFos = new FileOutputStream(new File(locations.getExternalStorageDirectory(), name));

                        try {
                            ChunkUtils.copyBytes(stream, resourceFos, chunkLen-16, buff);
                        }
                        finally {
                            resourceFos.close();
                        }

                        stream.readInt();
                    }
                    else {
                        // Any other tag ends extraction. After the last chunk, the trailer's size
                        // field is read as a length and the first four trailer tag bytes fail to
                        // match, which stops here. An EOFException, unlike in containsChunks,
                        // reaches the caller.
                        break;
                    }
                }
                while (true);
            }
            finally {
                stream.close();
            }
        }
        catch (ChunkFormatException e) {
            // ignore - it just means we do not have resources and metadata chunks that we can extract
        }

    }


}
