/*
 * URL helpers. isTwitterUrl is a plain substring test, so any non-empty URL containing that domain
 * string anywhere, even in its path or query, matches.
 */
package com.evernote.clipper;

import android.text.TextUtils;

import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class UrlUtils {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = UrlUtils.class.getSimpleName();
        LOG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    public static boolean isTwitterUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("twitter.com");
    }
}
