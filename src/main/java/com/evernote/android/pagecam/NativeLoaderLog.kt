package com.evernote.android.pagecam

/**
 * Internal to the module; every logger call in it shares this one instance.
 */
internal val logger = k.a.a.a.e.b("PageCamNativeLoader")
