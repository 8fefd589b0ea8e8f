/*
 * Fetches the editor page for latestUri and rewrites it for local display. Errors are logged on
 * the way through and still reach subscribers.
 */
package com.evernote.sync.uri

import android.annotation.SuppressLint
import android.util.Log
import android.net.Uri
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.core.Logger

class UriSource(
    private val ceUrlResolverService: SyncConfig,
    private val latestUri: Uri
) {

    /**
     * The path is resolved against the Retrofit base URL, and a null path throws. Only the first
     * "<head>", matched case-insensitively, gains a base tag, so relative links resolve against
     * latestUri. A page without one is returned unchanged.
     */
    @SuppressLint("CheckResult")
    fun fetchCeContent(): Single<String> = ceUrlResolverService.resolveCeUrl(latestUri.path!!)
        .subscribeOn(Schedulers.io())
        .doOnError(CeLoadErrorLogger<String>())
        .map { ceContent ->
            Regex("(?i)<head>").replaceFirst(ceContent, "<head><base href='$latestUri'>")
        }

    private class CeLoadErrorLogger<T> : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, error, "Error loading CE from the server")
            }
        }
    }
}
