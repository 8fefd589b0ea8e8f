/*
 * Compares a script's timestamp with the clipper's latest mutation time: a newer one is stored and
 * ends the check, else the queued decode runnable is cancelled and decode runs immediately.
 */
package com.obnevio.clipper

import logging.core.Logger

internal class DomSettleCallback(private val clipper: WebViewClipper) : ((String) -> Unit) {

    override fun invoke(result: String) {
        try {
            // Parsing through Float truncates, so "1523.9" becomes 1523.
            val now = result.toFloat().toLong()
            Logger.i("checking whether dom change has completed at $now")
            if (now > clipper.mLatestOnMutationMillis) {
                clipper.mLatestOnMutationMillis = now
                return
            }
            val handler = clipper.mUiHandler
            val required = clipper.mDecodeRunnable
            handler.removeCallbacks(required!!)
            clipper.mDecodeRunnable?.dispose()
            clipper.decode()
        } catch (e: Exception) {
            Logger.e(e)
        }

    }
}
