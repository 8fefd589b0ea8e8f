package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.text.TextHelpers;

public class UrlUtils {
    
    protected static final TaggedLogger logger = TaggedLogger.getLogger(UrlUtils.class);
    
    /**
     * Returns "" when the url is empty, lacks the delimiter, or starts with it (index 0 is
     * rejected). Example: substringAfter("a/b", "/") gives "b".
     */
    public static String substringAfter(String url, String delimiter) {
        String result = "";
        if (!TextUtils.isEmpty(url) && url.contains(delimiter)) {
            int index = url.indexOf(delimiter);
            if (index > 0 && index + delimiter.length() <= url.length()) {
                result = url.substring(index + delimiter.length());
            }
        }
        return result;
    }
    
    /**
     * Chooses by suffix only and falls back to image/jpeg, so any url not ending in png, gif or
     * pjpeg, including query-suffixed ones, is treated as JPEG. Throws on a null url.
     */
    public static String getImageMimeType(String url) {
        String mime = "image/jpeg";
        if (url.endsWith("png")) {
            mime = "image/png";
        } else if (url.endsWith("gif")) {
            mime = "image/gif";
        } else if (url.endsWith("pjpeg")) {
            mime = "image/pjpeg";
        }
        return mime;
    }

    /**
     * Return a map of query params and their values from the given url. It is
     * possible for an empty map to be returned if the url has no query or if
     * it does not contain any key=value pairs.
     * @param url The url to parse
     * @return A Map of the query parameters and their values
     * @throws Exception If a query parameter cannot be decoded
     */
    public static Map<String, String> getQueryParams(String url) throws Exception {
        Uri uri = Uri.parse(url);
        return parseQueryParams(uri, true);
    }

    /**
     * Uses {@link #getQueryParams(String)} but does not throw exception, returning empty map instead
     * @param url The url to parse
     * @return A Map of the query parameters and their values
     */
    public static Map<String, String> getQueryParamsSafe(String url) {
        Map<String, String> paramsMap;
        try {
            paramsMap = UrlUtils.getQueryParams(url);
        } catch (Exception e) {
            paramsMap = new HashMap<>();
        }
        return paramsMap;
    }

    /**
     * Parse the url query parameters into a map, iterating over the key=value pairs manually.
     * If the parsed query is empty and needQuery is false, everything after the first '?'
     * of the url is used instead.
     * @param uri Parsed instance of a url
     * @return A Map of the query parameters and their values
     */
    public static Map<String, String> parseQueryParams(Uri uri, boolean needQuery)
            throws Exception {
        // LinkedHashMap keeps parameters in url order, which removeQueryParamsFromUrl relies on
        // when rebuilding.
        HashMap<String, String> attributes = new LinkedHashMap<String, String>();
        String query = uri.getQuery();
        if (TextUtils.isEmpty(query)) {
            if (needQuery)
                return attributes;
            else {
                String withoutPound = uri.toString();
                // If there is no '?', pos is -1 and the whole url becomes the query.
                int pos = withoutPound.indexOf("?");
                query = withoutPound.substring(pos + 1);
                if (TextUtils.isEmpty(query)) {
                    return attributes;
                }
            }
        }
        // A repeated name keeps only its last value; pairs without '=' are logged and dropped.
        String pairs[] = query.split("&");
        for (String pair : pairs) {
            int indexOfEquals = pair.indexOf("=");
            if (indexOfEquals != -1) {
                String name = pair.substring(0, indexOfEquals);
                String value = pair.substring(indexOfEquals + 1);
                attributes.put(
                        URLDecoder.decode(name, "UTF-8"),
                        URLDecoder.decode(value, "UTF-8")
                );
            } else {
                TextHelpers.logConcatDetail("getQueryParams - indexOf returned -1; skipping parsing pair = ", pair, logger, null);
            }
        }
        return attributes;
    }

    public static boolean isValidWebUrl(@Nullable String url) {
        return  (url != null &&
                url.length() != 0 &&
                Patterns.WEB_URL.matcher(url).matches());
    }
    
    public static boolean hasValidUrlParam(@Nullable Map<String, String> queryParamsMap,
                                           @Nullable String queryParamKey) {
        boolean ret = false;
        if (queryParamsMap == null || queryParamsMap.isEmpty()) {
            logger.warn("queryParamsMapContainsValidUrl - queryParamMap is null or empty; returning false", null);
        } else if (TextUtils.isEmpty(queryParamKey)) {
            logger.warn("queryParamsMapContainsValidUrl - queryParamKey empty; returning false", null);
        } else {
            try {
                // Only checks that parsing does not throw; a missing key passes null to the
                // parser.
                Uri.parse(queryParamsMap.get(queryParamKey));
                ret = true;
            } catch(Exception error) {
                logger.error("queryParamsMapContainsValidUrl - exception thrown: ", error);
            }
        }
        return ret;
    }
    
    /**
     * Return the url without the given query params; null if the url is empty
     */
    @Nullable
    public static String removeQueryParamsFromUrl(@Nullable String url, @Nullable String... queryParamsToRemove) {
        String ret = null;
        if (TextUtils.isEmpty(url)) {
            logger.warn("removeQueryParamsFromUrl - url empty; returning null", null);
        } else if (queryParamsToRemove.length == 0) {
            logger.warn("removeQueryParamsFromUrl - no query params passed to be removed; returning original url", null);
            ret = url;
        } else {
            Map<String, String> existingParamsMap = UrlUtils.getQueryParamsSafe(url);
            // Parse errors also land here, since the safe variant returns an empty map, so an
            // undecodable url comes back unchanged.
            if (existingParamsMap.size() == 0) {
                logger.debug("removeQueryParamsFromUrl - url contains no query params; returning original url", null);
                ret = url;
            } else {
                HashSet<String> paramsToRemoveSet = new HashSet<>(Arrays.asList(queryParamsToRemove));
                Uri uri = Uri.parse(url);
                // The rebuilt url keeps only scheme, authority, path and the kept parameters; any
                // fragment, port or userinfo outside the authority is dropped, and values are
                // re-encoded.
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.authority(uri.getAuthority());
                uriBuilder.scheme(uri.getScheme());
                uriBuilder.path(uri.getPath());
                for (Map.Entry<String, String> existingParam : existingParamsMap.entrySet()) {
                    if (!paramsToRemoveSet.contains(existingParam.getKey())) {
                        uriBuilder.appendQueryParameter(existingParam.getKey(),
                                existingParam.getValue());
                    }
                }
                ret = uriBuilder.toString();
            }
        }
        return ret;
    }
    
    public static boolean urlContainsQueryParam(@Nullable String url,
                                                @Nullable String queryParamKey) {
        boolean ret = false;
        
        if (TextUtils.isEmpty(url)) {
            logger.warn("urlContainsQueryParam - url empty; returning false", null);
        } else if (TextUtils.isEmpty(queryParamKey)) {
            logger.warn("urlContainsQueryParam - queryParamKey empty; returning false", null);
        } else {
            Map<String, String> queryParamsMap;
            try {
                queryParamsMap = UrlUtils.getQueryParams(url);
                if (queryParamsMap.containsKey(queryParamKey)) {
                    ret = true;
                }
            } catch (Exception error) {
                logger.error("urlContainsQueryParam - exception thrown: ", error);
            }
        }
        return ret;
    }
}
