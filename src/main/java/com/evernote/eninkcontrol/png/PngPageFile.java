/*
 * Reads and rewrites the custom chunks that carry ink page data inside a PNG stream, walking it
 * chunk by chunk with a PngChunkReader. appendPageData copies a source PNG to a new file without
 * its page, metadata and header chunks, and inserts a JSON metadata chunk and a gzipped page data
 * chunk ahead of IEND. extractPages writes page, page data and resource chunks out as files,
 * gunzipping page data. readHeaderJson and readMetaJson parse the first chunk with a given tag as
 * JSON.
 */
package com.evernote.eninkcontrol.png;

import com.evernote.eninkcontrol.EInkGlHelper;
import java.util.zip.CheckedOutputStream;
import com.evernote.eninkcontrol.util.StreamUtil;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PngPageFile {

	public static final byte[] pageTag = EInkGlHelper.utf8Bytes("enIp");
	public static final byte[] dataTag = EInkGlHelper.utf8Bytes("enIz");
	public static final byte[] resourceTag = EInkGlHelper.utf8Bytes("enIr");
	public static final byte[] metaTag = EInkGlHelper.utf8Bytes("enIs");
	public static final byte[] headerTag = EInkGlHelper.utf8Bytes("enHw");
	public static final byte[] endTag = EInkGlHelper.utf8Bytes("IEND");

	public static void appendPageData(File sourceFile, byte[] pageData, JSONObject meta,
			File destFile, byte[] metaChunkTag) throws Exception {
		// Output is opened outside the try, so if opening it fails, the input has to be closed
		// here before rethrowing.
		InputStream input = new BufferedInputStream(new FileInputStream(sourceFile), 16384);
		OutputStream output;
		try {
			output = new BufferedOutputStream(new FileOutputStream(destFile), 16384);
		} catch (IOException e) {
			input.close();
			throw e;
		}
		PngChunkReader reader = new PngChunkReader(input, output);

		try {
			while (true) {
				if (!reader.matches(pageTag) && !reader.matches(metaTag) && !reader.matches(headerTag)) {
					// Write our metadata and page data chunks just before
					// the IEND chunk, then copy IEND and the rest of the input.
					if (reader.atEnd()) {
						byte[] header;

						// Metadata chunk: length, tag, JSON text, CRC of the JSON text.
						CRC32 metaCrc = new CRC32();
						header = new byte[4];
						byte[] metaBytes = meta.toString().getBytes("UTF-8");
						EInkGlHelper.writeIntBigEndian(metaBytes.length, header, 0);
						output.write(header);
						output.write(metaChunkTag);
						output.write(metaBytes);
						metaCrc.update(metaBytes);
						EInkGlHelper.writeIntBigEndian((int) metaCrc.getValue(), header, 0);
						output.write(header);

						// Page data chunk: length, tag, gzipped data, CRC of the gzipped data.
						CRC32 dataCrc = new CRC32();
						// The page data is gzipped fully into memory first because the chunk's
						// length field must be written before its bytes.
						int nIn = pageData.length;
						ByteArrayOutputStream pageOut = new ByteArrayOutputStream(10000);
						GZIPOutputStream pageOutGz = new GZIPOutputStream(pageOut, 8192);
						pageOutGz.write(pageData, 0, nIn);
						// Closing the gzip stream writes its trailer; calling toByteArray before
						// this would give an incomplete gzip stream.
						pageOutGz.close();
						byte[] pageCompData = pageOut.toByteArray();
						EInkGlHelper.writeIntBigEndian(pageCompData.length, header, 0);
						output.write(header);
						output.write(dataTag);
						// The wrapper updates dataCrc as the compressed bytes pass through to
						// output; it is left unclosed because closing it would also close output.
						CheckedOutputStream crcOutput = new CheckedOutputStream(output, dataCrc);
						crcOutput.write(pageCompData);
						EInkGlHelper.writeIntBigEndian((int) dataCrc.getValue(), header, 0);
						output.write(header);

						// Copy the IEND chunk and whatever follows it
						reader.output.write(reader.typeBuffer);
						StreamUtil.copyStream(reader.input, reader.output, -1, reader.skipBuffer);
						return;
					}

					// Advance to the next chunk
					if (reader.skipChunk())
						continue;
					// A false skipChunk ends the loop; the finally block closes both streams and
					// the RuntimeException below reports that no end chunk was reached.
					break;
				}

				// Existing page, metadata and header chunks are not copied to the output.
				if (reader.atEnd())
					continue;
				// Discards the unread data of the dropped chunk plus its 4-byte CRC, then calls
				// finishChunk.
				StreamUtil.skipFully(reader.input, reader.remaining + 4, reader.skipBuffer);
				reader.finishChunk();
			}
		} finally {
			input.close();
			output.close();
		}
		throw new RuntimeException("Could not find PNG_End_chunk to append page data");
	}

	// Writes the page, page data and resource chunks of a PNG stream to files in dir.
	// Returns whether a page or page data chunk was found.
	public static boolean extractPages(InputStream input, File dir, String pageId) throws Exception {
		byte[] buffer = new byte[16];
		PngChunkReader reader = new PngChunkReader(input, null);
		boolean exists = false;
		while (!reader.atEnd()) {
			File file;
			OutputStream output;
			if (reader.matches(pageTag)) {
				file = EInkGlHelper.metaFile(dir, pageId);
				output = new BufferedOutputStream(new FileOutputStream(file), 8192);
				try {
					reader.copyChunk(output);
				} finally {
					output.close();
				}
				exists = true;
				continue;
			}
			if (reader.matches(dataTag)) {
				file = EInkGlHelper.metaFile(dir, pageId);
				output = new BufferedOutputStream(new FileOutputStream(file), 8192);
				try {
					// Requires a non-empty chunk and a reader built without an output stream,
					// since the data is read straight from reader.input here.
					if (reader.remaining <= 0 || reader.atEnd() || reader.output != null)
						throw new IOException("nextShunkWithCopyData: illegal arguments");
					int nIn = reader.remaining;
					byte[] pageData = readChunkData(reader.input, nIn);

					// Skip the trailing checksum
					StreamUtil.skipFully(reader.input, 4, reader.skipBuffer);
					reader.finishChunk();

					// Decompress the data file
					InputStream stream = new ByteArrayInputStream(pageData);
					stream = new GZIPInputStream(stream, 8192);
					byte[] decompBuffer = new byte[4096];
					StreamUtil.copyStream(stream, output, -1, decompBuffer);
				} finally {
					output.close();
				}
				exists = true;
				continue;
			}
			if (reader.matches(resourceTag)) {

				// The chunk starts with the resource UUID, followed by the resource data.
				if (reader.remaining < 16 || reader.atEnd() || reader.output != null)
					throw new IOException("readChunkPortion: illegal arguments");
				StreamUtil.readFully(reader.input, buffer, 0, 16);
				// The 16 UUID bytes were read directly from the input, so remaining is reduced to
				// keep the reader's count in step before copyChunk.
				reader.remaining -= 16;
				long mostSigBits = EInkGlHelper.readLongBigEndian(buffer, 0);
				long leastSigBits = EInkGlHelper.readLongBigEndian(buffer, 8);
				// Bytes 0-7 form the most significant half and bytes 8-15 the least, both read
				// big-endian.
				UUID uuid = new UUID(mostSigBits, leastSigBits);
				TaggedLogger.verbose("============= expandPageResource(): RESOURCE UUID=" + uuid.toString());

				// Each resource goes to its own file, named from pageId and its UUID.
				file = new File(dir, pageId + "_" + uuid.toString() + ".res");
				output = new BufferedOutputStream(new FileOutputStream(file), 8192);
				try {
					reader.copyChunk(output);
				} finally {
					output.close();
				}
				continue;
			}

			// Any other chunk is skipped.
			reader.skipChunk();
		}

		input.close();
		return exists;
	}

	public static JSONObject readHeaderJson(InputStream pngStream)
			throws IOException, JSONException {
		return readJsonChunk(pngStream, headerTag);
	}

	public static JSONObject readMetaJson(InputStream pngStream)
			throws IOException, JSONException {
		return readJsonChunk(pngStream, metaTag);
	}

	/**
	 * Returns null when the stream is null or when skipChunk runs out before a chunk whose type
	 * equals jsonTag; otherwise it decodes the first matching chunk's data as UTF-8 and parses it.
	 */
	private static JSONObject readJsonChunk(InputStream pngStream, byte[] jsonTag)
			throws IOException, JSONException {
		PngChunkReader reader = null;
		byte[] data = null;
		if (pngStream != null) {
			reader = new PngChunkReader(pngStream, null);
			for (;;) {
				if (EInkGlHelper.regionEquals(reader.typeBuffer, 4, jsonTag, 0, 4))
					break;
				if (!reader.skipChunk()) {
					reader = null;
					break;
				}
			}

			if (reader != null) {
				data = readChunkData(pngStream, reader.remaining);
				int nIn = data.length;
				// readChunkData stops at end of stream, so a shorter result means the chunk was
				// cut off.
				if (nIn != reader.remaining) {
					throw new IOException("file is corrupted - chunk data  could not be read");
				}
			}
		}
		if (data == null) {
			return null;
		}
		String jsonStr = new String(data, "UTF-8");
		return new JSONObject(jsonStr);
	}

	// Reads up to length bytes of chunk data, growing the buffer only as data arrives.
	private static byte[] readChunkData(InputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("file is corrupted - invalid chunk length");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int left = length;
		while (left > 0) {
			// Reads at most one buffer per pass; for a length of 20000 that is 8192, 8192 and then
			// 3616 bytes when each read is full.
			int n = in.read(buf, 0, Math.min(left, buf.length));
			// End of stream leaves the loop early and returns the bytes read so far, so callers
			// must check the length.
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

}
