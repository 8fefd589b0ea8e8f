/*
 * Reads shared-template details from a link. A link counts only if it has a non-empty displayMode
 * query, a first path segment of "shard" and a non-empty fifth segment. Every other link,
 * including null, yields the shared empty value.
 */
package com.evernote.ui.note

import android.net.Uri

data class SharedTemplateData(val sharedKey: String, val shardId: String, val isSharedTemplate: Boolean) {

    companion object {
        private val EMPTY = SharedTemplateData("", "", false)

        @JvmStatic
        fun getEmpty(): SharedTemplateData = EMPTY

        @JvmStatic
        fun parse(uri: Uri?): SharedTemplateData {
            if (uri == null) {
                return getEmpty()
            }
            val displayMode = uri.getQueryParameter("displayMode")
            var isShard = false
            if (!displayMode.isNullOrEmpty()) {
                val first = uri.pathSegments.getOrNull(0)
                if (first != null && first == "shard") {
                    val sharedKey = uri.pathSegments.getOrNull(4)
                    if (!sharedKey.isNullOrEmpty()) {
                        isShard = true
                    }
                }
            }
            return if (isShard) {
                // For /shard/s1/a/b/k?displayMode=x, this gives sharedKey "k" and shardId "s1".
                SharedTemplateData(uri.pathSegments[4], uri.pathSegments[1], true)
            } else {
                getEmpty()
            }
        }
    }
}
