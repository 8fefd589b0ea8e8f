/*
 * Holds one module-internal logger tagged for native library loading messages.
 */
package com.evernote.android.pagecam

import com.evernote.logging.tagged.TaggedLogger

internal val loaderLogger = TaggedLogger.forTag("PageCamNativeLoader")
