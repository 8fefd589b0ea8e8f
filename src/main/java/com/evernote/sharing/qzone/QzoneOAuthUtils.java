/*
 * Static helpers for OAuth-style requests: percent-encoding of strings, reading an HTTP response
 * body, and an HMAC-SHA1 signature. buildSignature assembles a base string from the method, the
 * path and the encoded consumer secret. It then passes that string to hmacSha1Base64, keyed with
 * the app secret followed by '&'.
 */
package com.evernote.sharing.qzone;

import android.util.Base64;
import android.util.Log;

import com.evernote.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QzoneOAuthUtils {

    public static String percentEncode(String str) {
        // Null or empty input yields null, not an empty string.
        if (StringUtils.isNullOrEmpty(str)) {
            return null;
        }
        String result = null;
        try {
            result = URLEncoder.encode(str, "UTF-8");

            // URLEncoder uses form encoding, so '+' for a space becomes %20 and the raw '*'
            // becomes %2A; for example 'a b*' gives 'a+b*', which becomes 'a%20b%2A'.
            result = result.replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    static String readResponse(HttpURLConnection connection) {
        InputStream is = null;
        StringBuffer sb = new StringBuffer();
        try {
            is = connection.getInputStream();
            // Reads one byte at a time and casts each byte straight to a char. An IOException
            // stops reading and returns what was collected so far.
            int i = is.read();
            while (i != -1) {
                sb.append((char) i);
                i = is.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    static String buildSignature(String consumerSecret) {
        String httpMethod = "GET";
        String baseURI = "/v3/token/once";
        String source = null;
        try {
            // The base string is 'GET&', the encoded path, '&' and the encoded consumer secret;
            // the path '/v3/token/once' encodes to '%2Fv3%2Ftoken%2Fonce'.
            source = new StringBuilder()
                    .append(httpMethod)
                    .append("&")
                    .append(URLEncoder.encode(baseURI, "UTF-8"))
                    .append("&")
                    .append(URLEncoder.encode(consumerSecret, "UTF-8"))
                    .toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Applies the same %20 and %2A substitutions as percentEncode.
        source = source.replace("+", "%20")
                .replace("*", "%2A");
        Log.d("qzone", "the source string is:" + source);
        String accessSecret = "YOUR_QZONE_APP_SECRET";
        try {
            // The HMAC key is the secret with a trailing '&' appended.
            return hmacSha1Base64(source, accessSecret + "&");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hmacSha1Base64(String base, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // getBytes uses the platform default charset for both the key and the message.
        byte buf[] = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(buf, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte ans[] = mac.doFinal(base.getBytes());
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. trim drops the trailing newline that
        // Android Base64 adds without NO_WRAP, leaving 28 characters for the 20-byte digest.
        return Base64.encodeToString(ans, Base64.URL_SAFE).trim();
    }

}
