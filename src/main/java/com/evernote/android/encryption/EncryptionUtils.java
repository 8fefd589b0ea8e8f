package com.evernote.android.encryption;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Base64 and hash helpers of the app: payloads, stored secrets and hashed device values. */
public final class EncryptionUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EncryptionUtils() {
    }

    /** Base64 with the default flags. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }

    public static byte[] decode(byte[] data, int offset, int length, int flags) {
        return Base64.decode(data, offset, length, flags);
    }

    /** Lower-case hex, two digits a byte; null stays null. */
    @Nullable
    public static String toHex(@Nullable byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /** MD5 of the UTF-8 bytes; null for null. */
    @Nullable
    public static byte[] md5(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
