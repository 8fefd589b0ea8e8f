/*
 * Lists two fixed string suffixes, each exposed through the suffix property.
 */
package com.evernote.android.media.processor

enum class UriSuffix(val suffix: String) {

    ORIGINAL("_old"),
    NEW("_new");

}
