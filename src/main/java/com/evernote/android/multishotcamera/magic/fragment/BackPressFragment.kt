package com.evernote.android.multishotcamera.magic.fragment

/** A fragment that may handle the back key before its activity does. */
interface BackPressFragment {
    /** True when the fragment used the key. */
    fun onBackPressed(): Boolean
}
