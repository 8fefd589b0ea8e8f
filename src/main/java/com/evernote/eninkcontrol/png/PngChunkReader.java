package com.evernote.eninkcontrol.png;

import com.evernote.eninkcontrol.util.StreamUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Walks the chunks of a PNG stream. typeBuffer holds the current chunk's header (4 bytes of
 * length, 4 of type) and remaining the bytes of its data not read yet; the CRC follows the data.
 * With an output, the signature and every skipped chunk are copied to it.
 */
class PngChunkReader {
    private static final byte[] END = {'I', 'E', 'N', 'D'};

    final InputStream input;
    final OutputStream output;
    final byte[] typeBuffer = new byte[8];
    final byte[] skipBuffer = new byte[8192];
    int remaining;
    private boolean exhausted;

    PngChunkReader(InputStream input, OutputStream output) throws IOException {
        this.input = input;
        this.output = output;
        byte[] signature = new byte[8];
        StreamUtil.readFully(input, signature, 0, 8);
        if (output != null) {
            output.write(signature);
        }
        finishChunk();
    }

    boolean matches(byte[] tag) {
        if (exhausted) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (typeBuffer[4 + i] != tag[i]) {
                return false;
            }
        }
        return true;
    }

    /** True at the IEND chunk, or when the stream has no more chunks. */
    boolean atEnd() {
        return exhausted || matches(END);
    }

    /**
     * Reads the next chunk header, once the current chunk's data and CRC have been consumed.
     * Returns false when the stream ends instead.
     */
    boolean finishChunk() throws IOException {
        int read = 0;
        while (read < 8) {
            int n = input.read(typeBuffer, read, 8 - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        if (read < 8) {
            exhausted = true;
            remaining = 0;
            return false;
        }
        remaining = ((typeBuffer[0] & 0xFF) << 24) | ((typeBuffer[1] & 0xFF) << 16)
                | ((typeBuffer[2] & 0xFF) << 8) | (typeBuffer[3] & 0xFF);
        return true;
    }

    /**
     * Passes over the current chunk, header, data and CRC, copying it to the output if there is
     * one, and reads the next header. Returns false when no chunk follows.
     */
    boolean skipChunk() throws IOException {
        if (exhausted) {
            return false;
        }
        if (output != null) {
            output.write(typeBuffer);
            long copied = StreamUtil.copyStream(input, output, remaining + 4L, skipBuffer);
            if (copied < remaining + 4L) {
                throw new EOFException("skipChunk: truncated chunk");
            }
        } else {
            StreamUtil.skipFully(input, remaining + 4L, skipBuffer);
        }
        return finishChunk();
    }

    /** Writes the rest of the current chunk's data to out, skips its CRC and reads the next header. */
    void copyChunk(OutputStream out) throws IOException {
        if (StreamUtil.copyStream(input, out, remaining, skipBuffer) < remaining) {
            throw new EOFException("copyChunk: truncated chunk");
        }
        StreamUtil.skipFully(input, 4, skipBuffer);
        finishChunk();
    }
}
