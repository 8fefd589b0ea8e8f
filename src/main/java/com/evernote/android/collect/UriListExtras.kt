/*
 * Splits the '|'-joined string stored by CollectImagesJob.schedule back into Uris, dropping empty
 * pieces.
 */
package com.evernote.android.collect

import android.net.Uri
import com.evernote.android.job.util.support.PersistableBundleCompat

internal object UriListExtras {

    fun getUriList(extras: PersistableBundleCompat, key: String): List<Uri> {
        return (extras.getString(key, "") ?: "")
                .split("|")
                .filter { it.isNotEmpty() }
                .map {
                    Uri.parse(it)
                }

    }
}
