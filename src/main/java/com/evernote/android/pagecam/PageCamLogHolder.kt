/*
 * One package-wide logger, built once with a fixed tag.
 */
package com.evernote.android.pagecam

import com.evernote.logging.tagged.TaggedLogger

val logger: TaggedLogger = TaggedLogger.forTag("PageCamEglHelper")
