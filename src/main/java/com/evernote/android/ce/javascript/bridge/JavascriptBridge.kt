/*
 * Queues JavaScript execution requests and evaluates them in a CeWebView on the main thread. Every
 * request goes into a replay relay. The first Initialize script is evaluated first, and Command
 * scripts are subscribed to only after it completes. Because the relay replays, commands accepted
 * before initialization still run afterwards.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import com.evernote.android.ce.webview.CeWebView
import com.jakewharton.rxrelay2.ReplayRelay
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import logging.core.Logger

class JavascriptBridge(internal val webView: CeWebView) : Consumer<JsExecuteRequest> {
    private val requests : ReplayRelay<JsExecuteRequest> = ReplayRelay.create()

    init {
        // take(1) means only the first Initialize request is evaluated; later ones are ignored.
        val initializeRequests = requests.ofType(JsExecuteRequest.Initialize::class.java)
            .take(1)
            .flatMapCompletable {
                evaluate(it.initRequest)
            }

        val commandRequests =
            requests
                .ofType(JsExecuteRequest.Command::class.java)
                .flatMapCompletable { evaluate(it.command.javaScript) }
                .doOnError(ErrorLogger)

        // andThen subscribes to commands only once the init script completes, so if no Initialize
        // is ever accepted, no command runs.
        initializeRequests
            .andThen(commandRequests)
            .subscribe({ }, { ErrorLogger.accept(it) })
    }

    override fun accept(request: JsExecuteRequest) {
        requests.accept(request)
    }

    // Wraps the script in a try/catch, drops characters the JS parser rejects and escapes line separators.
    internal fun wrapScript(script: String): String {
        return "try{$script}catch(ex){console.error(ex);};"
            .replace("[\u2029\u200b\u200c\u200d\ufeff]".toRegex(), "")
            .replace("[\u2028]".toRegex(), Regex.escapeReplacement("\\n"))
    }

    private fun evaluate(script: String): Completable =
        Completable.create(JsEvaluation(this, script)).subscribeOn(AndroidSchedulers.mainThread())

    object ErrorLogger: Consumer<Throwable>{
        override fun accept(t: Throwable) {
            Logger.logChecked(Log.ERROR, null, t, null)
        }
    }
}
