/*
 * Decides whether a uri is accepted: true when its resolved key contains a screenshot keyword in
 * any letter case, and also when no key resolves.
 */
package com.evernote.android.collect.util

import android.net.Uri
import com.evernote.android.media.processor.UriKeyProvider

class ProcessorCallback(private val pathResolver: UriKeyProvider) : (Uri) -> Boolean {

    override fun invoke(uri: Uri): Boolean {
        val path = pathResolver.toKey(uri)
        return if (path != null) {
            getScreenshotKeywords().any { path.contains(it, ignoreCase = true) }
        } else {
            true
        }
    }
}
