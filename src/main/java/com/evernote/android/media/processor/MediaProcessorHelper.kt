package com.evernote.android.media.processor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Resolves an image uri to the path of its file: a file uri gives its own path, a content uri the
 * data column of the media store; null when neither is known.
 */
class MediaProcessorHelper(private val context: Context) : UriKeyProvider {

    override fun toKey(uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) {
            return null
        }
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        } catch (e: RuntimeException) {
            // providers that know no data column, or deny access
            null
        }
    }
}
