package com.evernote.export;

import static com.evernote.export.ChunkUtils.copyBytes;
import static com.evernote.export.ChunkUtils.copyChunkWithCrc;
import static com.evernote.export.ChunkUtils.metadataTag;
import static com.evernote.export.ChunkUtils.resourceTag;
import static com.evernote.export.ChunkUtils.trailerTag;
import static com.evernote.export.ChunkUtils.writeBytes;
import static com.evernote.export.ChunkUtils.writeIntBigEndian;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * <code>com.evernote.export.JpegDocumentExporter</code> creates and
 * exports a jpeg file which contains all the document metadata and
 * resources embedded within the file.
 */
public class JpegDocumentExporter extends AbstractDocumentExporter {

	@SuppressLint("LongLogTag")
	@Override
	public boolean export(File skitchDir, SkitchDomDocument sourceDocument,
						  Bitmap documentBitmap, OutputStream resultOutputStream) throws IOException {
		// Without a bitmap nothing is written and the result is false.
		if (documentBitmap == null) return false;

		String tempFileName = UUID.randomUUID().toString();

		// Compress the bitmap into a temporary file, then read it back from that file
		final File tempFile = new File(skitchDir, tempFileName);
		final FileOutputStream tempFileStream = new FileOutputStream(tempFile);
		// Compresses at quality 85. The JPEG data comes first, then the chunks, then the trailer.
		documentBitmap.compress(CompressFormat.JPEG, 85, tempFileStream);
		tempFileStream.close();

		// retrieve metacontent
		final SkitchDocumentSerializer serializer = new SkitchDocumentSerializer();
		String metaContentString = serializer.serialize(sourceDocument);
		final byte[] metaContent = metaContentString.getBytes();

		// do the copy/export
		final FileInputStream tempFileInputStream = new FileInputStream(tempFile);
		final byte[] buffer = new byte[4096];
		final byte[] temp = new byte[4];

		// Copy the whole compressed image
		final int lengthOfFile = tempFileInputStream.available();
		copyBytes(tempFileInputStream, resultOutputStream, lengthOfFile, buffer);
		tempFileInputStream.close();

		// Marker for file size while writing new chunks. The size will be updated whenever a new chunk
		// is added.
		int totalSize = 0;

		// startiterating over all metadata and resource chunks
		// skMf chunk
		int len = metaContent.length;
		writeIntBigEndian(len, temp, 0);
		resultOutputStream.write(temp, 0, 4);
		totalSize += 4;

		writeBytes(resultOutputStream, metadataTag);
		totalSize += metadataTag.length;

		final ByteArrayInputStream metaContentInputStream = new ByteArrayInputStream(metaContent);
		totalSize += len;
		int crc = copyChunkWithCrc(metaContentInputStream, resultOutputStream, len, null, metadataTag, buffer);
		metaContentInputStream.close();

		writeIntBigEndian(crc, temp, 0);
		resultOutputStream.write(temp, 0, 4);
		totalSize += 4;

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
			len = (int) resourceFile.length() + 16;
			writeIntBigEndian(len, temp, 0);
			resultOutputStream.write(temp, 0, 4);
			totalSize += 4;

			writeBytes(resultOutputStream, resourceTag);
			totalSize += resourceTag.length;

			byte[] uuidHeader = ChunkUtils.buildUuidHeader(resourceFile, resourceUuid);
			writeBytes(resultOutputStream, uuidHeader);

			final FileInputStream resourceFileInputStream = new FileInputStream(resourceFile);

			totalSize += len;
			// The CRC covers the tag, the UUID header and the file data.
			try {
				crc = copyChunkWithCrc(resourceFileInputStream, resultOutputStream, len - 16, uuidHeader, resourceTag, buffer);
			} catch (IOException e) {
				tempFile.delete();
				throw e;
			} finally {
				resourceFileInputStream.close();
			}

			writeIntBigEndian(crc, temp, 0);
			resultOutputStream.write(temp, 0, 4);
			totalSize += 4;
		}

		// custom trailer
		writeIntBigEndian(totalSize, temp, 0);
		// Trailer: the 4-byte total, then the 6-byte tag, so it is always the last 10 bytes of the
		// output.
		resultOutputStream.write(temp, 0, 4);

		writeBytes(resultOutputStream, trailerTag);

		// Closes the caller's stream.
		resultOutputStream.close();

		boolean success = true;

		// delete temp file
		if (!tempFile.delete()) {
			success = false;
		}

		return success;
	}
}
