package com.evernote.android.media.processor

import android.net.Uri
import i.a.k0.b

/**
 * Runs on success and on error alike, so the uri always leaves the queue.
 */
internal class UriRemovalConsumer(
    private val storage: TemplateApplier,
    private val uri: Uri
) : b<List<Uri>, Throwable> {

    override fun accept(apply: List<Uri>?, error: Throwable?) {
        // Remove potential scheduled uris from queue
        storage.itemStore.removeUri(uri)
    }
}
