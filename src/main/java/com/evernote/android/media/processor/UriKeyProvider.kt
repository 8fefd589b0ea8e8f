package com.evernote.android.media.processor

import android.net.Uri

/**
 * Transforms a uri into a key.
 */
interface UriKeyProvider {

    /**
     * The implementation of this converts a uri into a string key
     * @param uri the uri to convert
     * @return String
     */
    fun toKey(uri: Uri): String?

}
