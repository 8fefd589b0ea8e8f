package app.log

import android.util.Log
import logging.core.Logger

/** Logs the throwable at error level. */
fun Throwable.logError() {
    Logger.log(Log.ERROR, null, this, null)
}
