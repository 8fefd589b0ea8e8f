/*
 * Declares a Bundle extension property that stores a MessageAttachmentGroupOrder as a Parcelable.
 * It carries the current sort order into the sort dialog and the chosen order back out.
 */
package com.evernote.messaging.notesoverview.sort

import android.os.Bundle
import app.bundle.BundleProperty
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder

private val messageAttachmentGroupOrderDelegate = object : BundleProperty<MessageAttachmentGroupOrder>(null) {
    override fun writeToBundle(bundle: Bundle, key: String, value: MessageAttachmentGroupOrder) {
        bundle.putParcelable(key, value)
    }

    // Returns null when the key is absent.
    override fun readFromBundle(bundle: Bundle, key: String): MessageAttachmentGroupOrder? = bundle.getParcelable(key)
}

var Bundle.messageAttachmentGroupOrder by messageAttachmentGroupOrderDelegate
