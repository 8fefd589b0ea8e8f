package com.obnevio.clipper

import org.jetbrains.anko.AnkoLogger

/**
 * note summary template
 *
 */
object SummaryTemplate : AnkoLogger {

    /**
     * Caches the raw template text; SummarySource loads it on first use and keeps it for the life
     * of the process.
     */
    internal var template: String? = null

    /**
     * Callback interface for event about intake article.
     */
    interface TemplateCallback {

        /**
         * Callback method used the target [WebView] finish load url.
         */
        fun onDone()

        /**
         * Callback method used to get return to [WebViewClipper].
         * @param result The script execute result.
         */
        fun onResult(result: String?)
    }
}
