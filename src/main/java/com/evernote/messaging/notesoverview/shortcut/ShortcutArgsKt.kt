/*
 * Declares two Bundle extension properties, each backed by a BundleProperty delegate. One holds
 * the shortcut dialog's hint text and the other holds the extras it copies into the shortcut
 * intent.
 */
package com.evernote.messaging.notesoverview.shortcut

import android.os.Bundle
import app.bundle.BundleProperty

private val screenTitleDelegate = object : BundleProperty<CharSequence>(null) {
    override fun writeToBundle(bundle: Bundle, key: String, value: CharSequence) {
        bundle.putCharSequence(key, value)
    }

    // Returns null when the key is absent.
    override fun readFromBundle(bundle: Bundle, key: String): CharSequence? = bundle.getCharSequence(key)
}

var Bundle.screenTitle by screenTitleDelegate

private val forwardedExtrasDelegate = object : BundleProperty<Bundle>(null) {
    override fun writeToBundle(bundle: Bundle, key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }

    override fun readFromBundle(bundle: Bundle, key: String): Bundle? = bundle.getBundle(key)
}

var Bundle.forwardedExtras by forwardedExtrasDelegate
