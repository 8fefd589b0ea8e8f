package com.evernote.eninkcontrol.util;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream and file helpers of the ink cache, each working through the caller's buffer. */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Copies up to limit bytes (all of them when limit is negative) and returns the count copied.
     */
    public static long copyStream(InputStream in, OutputStream out, long limit, byte[] buffer) throws IOException {
        long copied = 0;
        while (limit < 0 || copied < limit) {
            int want = limit < 0 ? buffer.length : (int) Math.min(buffer.length, limit - copied);
            int n = in.read(buffer, 0, want);
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            copied += n;
        }
        return copied;
    }

    /** Skips exactly count bytes, or throws EOFException. */
    public static void skipFully(InputStream in, long count, byte[] buffer) throws IOException {
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new EOFException("skipFully: end of stream");
            }
            count -= n;
        }
    }

    /** Reads exactly length bytes into buffer at offset, or throws EOFException. */
    public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buffer, offset, length);
            if (n < 0) {
                throw new EOFException("readFully: end of stream");
            }
            offset += n;
            length -= n;
        }
    }

    /** Deletes a folder's contents, and the folder itself when deleteSelf is set. */
    public static boolean deleteRecursively(File file, boolean deleteSelf) {
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteRecursively(child, true);
            }
        }
        if (deleteSelf) {
            ok &= file.delete() || !file.exists();
        }
        return ok;
    }
}
