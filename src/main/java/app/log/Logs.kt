package app.log

import logging.core.Logger

/** Logs the throwable at error level. */
fun Throwable.logError() {
    Logger.log(6, null, this, null)
}
