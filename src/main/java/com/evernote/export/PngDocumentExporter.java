/*
 * Writes the sketch bitmap as a PNG with extra chunks inserted just before its end chunk. The
 * bitmap is compressed to a temporary file in skitchDir. The 8-byte signature is copied, then the
 * PNG chunks are walked one at a time, copying each one's length, type, data and CRC unchanged. On
 * reaching endTag, it first writes a metadata chunk holding the serialized document, plus one
 * resource chunk per background image whose name parses as a UUID. It then copies the end chunk
 * and stops. The temporary file is deleted both on success and on IOException, and the result
 * stream is closed only on success.
 */
package com.evernote.export;

import static com.evernote.export.ChunkUtils.copyBytes;
import static com.evernote.export.ChunkUtils.copyChunkWithCrc;
import static com.evernote.export.ChunkUtils.metadataTag;
import static com.evernote.export.ChunkUtils.resourceTag;
import static com.evernote.export.ChunkUtils.writeBytes;
import static com.evernote.export.ChunkUtils.writeIntBigEndian;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.bezier.ClientUtils;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * <code>com.evernote.export.PngDocumentExporter</code> creates and
 * exports a png file which contains all the document metadata and
 * resources embedded within the file.
 */

public class PngDocumentExporter extends AbstractDocumentExporter implements DocumentExporter {
    /**
     * Working state is held per instance and shared by every call to export, including the
     * finished flag that ends the chunk loop.
     */
    boolean finished = false;
    byte[] buffer = new byte[4096];
    byte[] temp = new byte[4];
    byte[] typeTemp = new byte[4];
    /**
     * Serves only as the copy buffer for the 8-byte signature.
     */
    byte[] pngHeader = new byte[8];

    @SuppressLint("LongLogTag")
    @Override
    public boolean export(File skitchDir, SkitchDomDocument sourceDocument,
                          Bitmap documentBitmap, OutputStream resultOutputStream) throws IOException {

        if (documentBitmap == null) return false;

        final String tempFileName = UUID.randomUUID().toString();

        // Compress the bitmap into a temporary file, then read it back from that file
        final File tempFile = new File(skitchDir, tempFileName);
        final FileOutputStream tempFileStream = new FileOutputStream(tempFile);
        // PNG is lossless, so the quality argument has no effect on the output.
        documentBitmap.compress(CompressFormat.PNG, 100, tempFileStream);
        tempFileStream.close();

        final FileInputStream tempFileInputStream = new FileInputStream(tempFile);
        try {

        // first copy over the PNG header from the original to the new file
        copyBytes(tempFileInputStream, resultOutputStream, 8, pngHeader);
        // Each pass handles one chunk: a 4-byte length, a 4-byte type, length bytes of data, and a
        // 4-byte CRC. The length counts only the data bytes.
        while (!finished) {
            if (!ClientUtils.readFully(tempFileInputStream, temp, 0, 4))
                throw new IOException("file is corrupted - Length of a chunk could not be read");
            // Rebuilds the big-endian length, masking each byte to stop sign extension. For
            // example, bytes 00 00 01 0D give 269.
            final int len = (0xFF & temp[0]) << 24 | (0xFF & temp[1]) << 16 | (0xFF & temp[2]) << 8 | (0xFF & temp[3]);

            if (!ClientUtils.readFully(tempFileInputStream, typeTemp, 0, 4)) {
                throw new IOException("file is corrupted - ID of a chunk could not be read");
            }

            // The new chunks go ahead of the end chunk, so the output still ends with endTag. The
            // end chunk itself is copied by the shared code after this block.
            if (Arrays.equals(typeTemp, ChunkUtils.endTag)) {
                // retrieve metacontent
                final SkitchDocumentSerializer serializer = new SkitchDocumentSerializer();
                String metaContentString = serializer.serialize(sourceDocument);
                final byte[] metaContent = metaContentString.getBytes();

                // startiterating over all metadata and resource chunks
                // skMf chunk
                int len2 = metaContent.length;
                writeIntBigEndian(len2, temp, 0);
                writeBytes(resultOutputStream, temp);
                writeBytes(resultOutputStream, metadataTag);

                final ByteArrayInputStream metaContentInputStream = new ByteArrayInputStream(metaContent);
                // The metadata CRC covers the tag and the data, with no head.
                final int crc = copyChunkWithCrc(metaContentInputStream, resultOutputStream, len2, null, metadataTag, buffer);
                metaContentInputStream.close();

                writeIntBigEndian(crc, temp, 0);
                writeBytes(resultOutputStream, temp);

                // Names that do not parse as UUIDs are skipped, because the chunk stores the name
                // as a 16-byte UUID.
                for (String imagePath : getBackgroundImagePaths(sourceDocument)) {
                    UUID resourceUuid;
                    try {
                        resourceUuid = UUID.fromString(imagePath);
                    }
                    catch (IllegalArgumentException e) {
                        TaggedLogger.verbose(e.toString(), e);
                        continue;
                        // paths that are not UUIDs are skipped
                    }

                    final File resourceFile = new File(skitchDir, imagePath);

                    // skRf chunk
                    len2 = (int) resourceFile.length() + 16;
                    // The length counts the 16-byte UUID header plus the file bytes. For example,
                    // a 1000-byte file gives 1016; the file size plus 16 must fit in an int.
                    writeIntBigEndian(len2, temp, 0);
                    writeBytes(resultOutputStream, temp);

                    writeBytes(resultOutputStream, resourceTag);

                    byte[] uuidHeader = ChunkUtils.buildUuidHeader(resourceFile, resourceUuid);
                    writeBytes(resultOutputStream, uuidHeader);

                    final FileInputStream resourceFileInputStream = new FileInputStream(resourceFile);

                    int crc2;
                    try {
                        // Only the file bytes are copied here. The UUID header already written is
                        // folded into the CRC through the head argument, so the CRC covers header
                        // plus data.
                        crc2 = copyChunkWithCrc(resourceFileInputStream, resultOutputStream, len2 - 16, uuidHeader, resourceTag, buffer);
                    } finally {
                        resourceFileInputStream.close();
                    }

                    writeIntBigEndian(crc2, temp, 0);
                    writeBytes(resultOutputStream, temp);
                }
                // Ends the loop once the end chunk's own bytes have been copied below.
                finished = true;
            }

            // The chunk's length and type were consumed from the input, so they are written back
            // out unchanged before its data.
            writeIntBigEndian(len, temp, 0);
            writeBytes(resultOutputStream, temp);
            writeBytes(resultOutputStream, typeTemp);

            copyBytes(tempFileInputStream, resultOutputStream, len, buffer);

            // Passes the original CRC through unchanged, using temp as the 4-byte buffer.
            copyBytes(tempFileInputStream, resultOutputStream, 4, temp);
        }
        } catch (IOException e) {
            // On failure, the temporary file is closed and removed before rethrowing; the result
            // stream is left open.
            tempFileInputStream.close();
            tempFile.delete();
            throw e;
        }


        tempFileInputStream.close();
        // Closes the caller's stream, so nothing can be appended to it after export returns.
        resultOutputStream.close();

        boolean success = true;

        // delete temp file
        if (!tempFile.delete()) {
            // A failed delete turns an otherwise completed export into a false result.
            success = false;
        }

        return success;
    }
}
