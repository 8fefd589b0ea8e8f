package com.evernote.render;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;
import com.evernote.auth.UserStoreClient;
import com.evernote.message.MessageStoreClient;
import com.evernote.messages2.UtilityStoreClient;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class EvernoteStoreUtils {

    /**
     * Unchecked wrapper, so callers of the digest and encoding helpers need not catch checked
     * exceptions for algorithms or charsets the platform is expected to have.
     */
    private static final class CryptoException extends RuntimeException {
        private static final long serialVersionUID = -8099786694856724498L;

        public CryptoException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Null is a no-op. Any failure, including a transport that is not a ThriftHttpTransport, is
     * swallowed.
     */
    public static void closeQuietly(TServiceClient storeClient) {
        if (storeClient != null) {
            try {
                ((ThriftHttpTransport) storeClient.getOutputProtocol().getTransport()).close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * If the cache path cannot be resolved, the transport is built with a null cache directory
     * instead of failing.
     */
    public static UtilityStoreClient createUtilityClient(String serviceUrl, String userAgent) throws TTransportException {
        File cacheDir;
        try {
            cacheDir = new File(AppLocator.file().getCacheDirPath());
        } catch (IOException e) {
            cacheDir = null;
        }
        ThriftHttpTransport transport = new ThriftHttpTransport(serviceUrl, cacheDir);
        transport.putHeader("User-Agent", withEdamVersion(userAgent));
        ClosingBinaryProtocol protocol = new ClosingBinaryProtocol(transport);
        return new UtilityStoreClient(protocol, protocol);
    }

    public static UtilityStoreClient createUtilityStoreClient(String baseURL, String authToken, String shardId, Map<String, String> additionalHttpHeaders, File cacheDir) throws TTransportException {
        String scheme = !baseURL.startsWith("http") ? baseURL.contains(":") ? "http://" : "https://" : "";
        ThriftHttpTransport transport = new ThriftHttpTransport(TextHelpers.concatFive(scheme, baseURL, "/shard/", shardId, "/utility"), cacheDir);
        transport.addHeaders(null, authToken);
        transport.putHeader("User-Agent", withEdamVersion(null));
        TBinaryProtocol protocol = new TBinaryProtocol(transport, false, true);
        return new UtilityStoreClient(protocol, protocol);
    }

    public static UserStoreClient createDefaultUserStoreClient(String baseURL, File cacheDir) throws TTransportException {
        return createUserStoreClient(baseURL, 0, null, null, cacheDir);
    }

    public static UserStoreClient createUserStoreClient(String baseURL, int port, String userAgent, Map<String, String> additionalHttpHeaders, File cacheDir) throws TTransportException {
        String URL;
        if (port != 0) {
            baseURL = baseURL + ":" + port;
        }
        String scheme = !baseURL.startsWith("http") ? baseURL.contains(":") ? "http://" : "https://" : "";
        baseURL = TextHelpers.concat(scheme, baseURL);
        if (baseURL.contains("/edam/user")) {
            URL = baseURL;
        } else {
            URL = TextHelpers.concat(baseURL, "/edam/user");
        }
        ThriftHttpTransport transport = new ThriftHttpTransport(URL, cacheDir);
        transport.putHeader("User-Agent", withEdamVersion(userAgent));
        transport.addHeaders(null, null);
        TBinaryProtocol protocol = new TBinaryProtocol(transport, false, true);
        return new UserStoreClient(protocol, protocol);
    }

    public static NoteStoreClient createDefaultStoreClient(String fullServiceUrl, File cacheDir) throws TTransportException {
        return createStoreClient(fullServiceUrl, null, null, cacheDir);
    }

    /**
     * Builds "<scheme>host/edam/note/<shardId>" and delegates with no OAuth token.
     */
    public static NoteStoreClient createNoteStoreClient(@NonNull String baseURL, @NonNull String shardId, @NonNull File cacheDir) throws TTransportException {
        return createStoreClient(TextHelpers.concatFour(!baseURL.startsWith("http") ? baseURL.contains(":") ? "http://" : "https://" : "", baseURL, "/edam/note/", shardId), null, null, cacheDir);
    }

    /**
     * Unlike the scheme-guessing factories, this one takes the service URL exactly as given.
     */
    public static NoteStoreClient createStoreClient(String fullServiceUrl, String oauthToken, Map<String, String> additionalHttpHeaders, File cacheDir) throws TTransportException {
        ThriftHttpTransport transport = new ThriftHttpTransport(fullServiceUrl, cacheDir);
        transport.addHeaders(null, oauthToken);
        transport.putHeader("User-Agent", withEdamVersion(null));
        TBinaryProtocol protocol = new TBinaryProtocol(transport, false, true);
        return new NoteStoreClient(protocol, protocol);
    }

    public static MessageStoreClient createMessageStoreClient(String fullServiceUrl, String oauthToken, Map<String, String> additionalHttpHeaders, File cacheDir) throws TTransportException {
        ThriftHttpTransport transport = new ThriftHttpTransport(fullServiceUrl, cacheDir);
        transport.addHeaders(null, oauthToken);
        transport.putHeader("User-Agent", withEdamVersion(null));
        TBinaryProtocol protocol = new TBinaryProtocol(transport, false, true);
        return new MessageStoreClient(protocol, protocol);
    }

    // Makes sure the user agent carries the EDAM version marker.
    @NonNull
    private static String withEdamVersion(String userAgent) {
        // Empty or null gives just the marker. "App/1.0" becomes "App/1.0;EDAMVersion=V2;". A
        // value that already contains the marker is returned unchanged, so it is never doubled.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "EDAMVersion=V2;";
        } else if (!userAgent.contains("EDAMVersion=V2")) {
            userAgent = TextHelpers.concatFour(userAgent, ";", "EDAMVersion=V2", ";");
        }
        return userAgent;
    }

    public static byte[] md5OfBytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("MD5 not supported", e);
        }
    }

    public static byte[] md5OfString(String stringData) {
        return md5OfBytes(utf8Bytes(stringData));
    }

    /**
     * Reads 4096-byte chunks until end of stream. The stream is left open for the caller to close.
     */
    public static byte[] md5OfStream(InputStream inStream) throws IOException {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] digestBuffer = new byte[4096];
            while (true) {
                int nread = inStream.read(digestBuffer);
                if (nread == -1) {
                    return digester.digest();
                }
                digester.update(digestBuffer, 0, nread);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("MD5 not supported", e);
        }
    }

    /**
     * isSpaceChar adds no-break spaces, which isWhitespace does not count.
     */
    private static boolean isWhitespaceOrSpace(int codePoint) {
        return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
    }

    @NonNull
    public static String toHexString(@Nullable byte[] input) {
        return bytesToHex(input, false);
    }

    @NonNull
    public static String bytesToHex(@Nullable byte[] input, boolean spaceBetweenBytes) {
        StringBuilder sb = new StringBuilder();
        if (input == null) {
            return sb.toString();
        }
        for (byte b : input) {
            // Masking stops sign extension, so byte -1 becomes 255 ("ff") rather than a negative
            // value.
            int c = b & 255;
            // Integer.toHexString drops leading zeros, so values below 16 need the padding digit.
            if (c < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(c));
            if (spaceBetweenBytes) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Parses two characters per byte. A trailing odd character is ignored, non-hex text throws
     * NumberFormatException, and "0aff" gives {10, -1}.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] bytes = new byte[(hexString.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i * 2) + 2), 16);
        }
        return bytes;
    }

    /**
     * Null passes through as null instead of throwing.
     */
    public static byte[] utf8Bytes(String stringData) {
        try {
            return stringData == null ? null : stringData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException("UTF-8 not supported", e);
        }
    }

    // Trims whitespace, space and ISO control characters from both ends.
    public static String stripWhitespace(String str) {
        // Null maps to "" rather than null, so callers can chain string calls on the result.
        if (str == null) {
            return "";
        }
        int lastOffset = str.length();
        int firstOffset = 0;
        int offset = 0;
        // Steps by code point so a surrogate pair is never split at either end.
        while (offset < lastOffset) {
            int codePoint = str.codePointAt(offset);
            if (!isWhitespaceOrSpace(codePoint) && !Character.isISOControl(codePoint)) {
                break;
            }
            offset += Character.charCount(codePoint);
            firstOffset = offset;
        }
        offset = lastOffset;
        while (offset > firstOffset) {
            int lastCodePoint = str.codePointAt(offset - 1);
            if (!isWhitespaceOrSpace(lastCodePoint) && !Character.isISOControl(lastCodePoint)) {
                break;
            }
            offset -= Character.charCount(lastCodePoint);
            lastOffset = offset;
        }
        return str.substring(firstOffset, lastOffset);
    }
}
