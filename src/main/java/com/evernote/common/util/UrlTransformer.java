package com.evernote.common.util;

/** Rewrites an app's product URL before the install opens it. */
interface UrlTransformer {
    String transform(String url);
}
