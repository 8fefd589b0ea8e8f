package com.evernote.ui.ads;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the local copy of a downloaded ad media file: the MD5 of its URL, in hex, followed by the
 * extension of the URL's last path segment, if it has one.
 */
final class MediaResNames {

    private MediaResNames() {
    }

    static String toFileName(String url) {
        StringBuilder name = new StringBuilder(32);
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        if (dot >= 0 && dot < segment.length() - 1) {
            name.append(segment.substring(dot));
        }
        return name.toString();
    }
}
