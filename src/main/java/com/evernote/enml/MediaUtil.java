package com.evernote.enml;

/** The hex form of a resource hash, as ENML's en-media elements carry it. */
public final class MediaUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MediaUtil() {
    }

    /** Lower-case hex of the bytes; null gives null. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    public static String encodeHash(byte[] hash) {
        return bytesToHex(hash);
    }

    public static String hashToString(byte[] hash) {
        return bytesToHex(hash);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }
}
