package com.obnevio.discoveryinxiang

import android.util.Log
import logging.core.Logger

private const val SHARE_TAG = "EverHubShare"

/** Logs this message of the share-card flow at info level. */
fun String.everHubShareLogi() {
    Logger.log(Log.INFO, SHARE_TAG, null, this)
}

/** Logs this failure of the share-card flow at warning level, with the step it happened in. */
fun Throwable.everHubShareLogw(message: String) {
    Logger.log(Log.WARN, SHARE_TAG, this, message)
}
