/*
 * Turns one WebView script evaluation into a Completable. The bridge wraps the script, the WebView
 * evaluates it, and the emitter completes when the WebView's callback fires, whatever result value
 * it returns.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import android.webkit.ValueCallback
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import logging.core.Logger

class JsEvaluation(
    private val bridge: JavascriptBridge,
    private val script: String
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        try {
            bridge.webView.evaluateJavascript(bridge.wrapScript(script), EvaluationCallback(emitter))
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "evalutation called - $script")
            }
        } catch (error: Exception) {
            // A synchronous exception from evaluating or logging fails the Completable instead of
            // being thrown to the subscriber.
            emitter.onError(error)
        }

    }

    private class EvaluationCallback(private val emitter: CompletableEmitter) : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            emitter.onComplete()
        }
    }
}
