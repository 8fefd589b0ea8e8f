package com.evernote.android.pagecam

/**
 * Shared file-level logger for the package, created with the given tag.
 */
val logger: k.a.a.a.c = k.a.a.a.e.b("PageCamEglHelper")
