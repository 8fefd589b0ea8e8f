/*
 * Drives a CeWebView through its lifecycle and turns CeJsBridge traffic into per-command Singles
 * and typed streams. On ON_CREATE it configures the WebView and loads the editor page through
 * WebUrlResolver, WebViewUrlMapper and WebViewLoadAction. On ON_DESTROY it disposes that loading
 * chain. A command is sent only when its Single is subscribed: CommandEventEmitter pushes it into
 * the bridge, and the Single then waits on the bridge's request stream for the matching
 * UnitResponse.
 */
package com.evernote.android.ce.javascript.bridge

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.javascript.bridge.BridgeMessage.CeJsEvent as CeEventRequest
import com.evernote.android.ce.javascript.bridge.BridgeMessage.CeNotificationRequest
import com.evernote.android.ce.javascript.bridge.BridgeMessage.Response.UnitResponse
import com.evernote.android.ce.webview.CeWebView
import com.evernote.di.provides.ReleaseType
import com.evernote.di.factory.EditorManager
import com.evernote.sync.uri.UriSource
import com.evernote.ce.bridge.command.BridgeCommand
import com.evernote.ce.bridge.command.EnCommand as BridgeSimpleCommand
import com.evernote.ce.bridge.command.BridgeMethodCommand as BridgeValueCommand
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Fields are internal so the helper classes in this package can reach them through the adapter.
 */
class CeJsBridgeAdapter(
        internal val ceJsBridge: CeJsBridge,
        private val javascriptScheduler: Scheduler,
        internal val downloadLatestCeResolver: UriSource,
        internal val editorManager: EditorManager,
        internal val infoProvider: TemplateUrlParams,
        private val releaseType: ReleaseType,
        internal val webView: CeWebView
) : LifecycleObserver {

    /**
     * Each subscription sends the command again and succeeds with the first UnitResponse that
     * ResponseIdFilter accepts. There is no timeout, so if no matching response arrives the Single
     * stays pending.
     */
    fun executeCommand(command: BridgeSimpleCommand, commandArg: String?): Single<UnitResponse> {
        val preExecuteSource = ceJsBridge.requests()
        val jsCommand = BridgeCommand.create(command, commandArg, infoProvider.getEditorType())

        return preExecuteSource
                .doOnSubscribe(CommandEventEmitter(this, jsCommand))
                .subscribeOn(javascriptScheduler)
                .ofType(UnitResponse::class.java)
                .filter(ResponseIdFilter(jsCommand))
                .firstOrError()
                .doOnSuccess(CommandExecutionLogger(jsCommand))
                .doOnError(CommandErrorConsumer<Throwable>(0, jsCommand))
    }

    /**
     * Same chain as executeCommand, for commands carrying any value. Only the command type and the
     * first argument to CommandErrorConsumer differ.
     */
    fun executeCommandWithValue(command: BridgeValueCommand, commandArg: Any?): Single<UnitResponse> {
        val preExecuteSource = ceJsBridge.requests()
        val jsCommand = BridgeCommand.create(command, commandArg, infoProvider.getEditorType())

        return preExecuteSource
                .doOnSubscribe(CommandEventEmitter(this, jsCommand))
                .subscribeOn(javascriptScheduler)
                .ofType(UnitResponse::class.java)
                .filter(ResponseIdFilter(jsCommand))
                .firstOrError()
                .doOnSuccess(CommandExecutionLogger(jsCommand))
                .doOnError(CommandErrorConsumer<Throwable>(1, jsCommand))
    }

    /**
     * Emits parsed page events only. Like observeNotifications, it sees just those sent after
     * subscription.
     */
    fun observeEvents(): Observable<CeEventRequest> {
        return ceJsBridge.requests()
                .ofType(CeEventRequest::class.java)
                .subscribeOn(javascriptScheduler)
    }

    fun observeNotifications(): Observable<CeNotificationRequest> {
        return ceJsBridge.requests()
                .ofType(CeNotificationRequest::class.java)
                .subscribeOn(javascriptScheduler)
    }

    private val disposables = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        // Configures the WebView, then starts loading the editor page. The chain below switches to
        // the main thread before touching the WebView, as WebView requires. Its empty error
        // handler keeps errors, already logged by ErrorLogger, away from RxJava's global handler.
        val settings = webView.settings
        // Allows file URLs to be loaded in this WebView.
        settings.allowFileAccess = true
        webView.loadData("", "text/html", null)
        // Remote debugging of the page is turned on only for internal builds.
        if (releaseType.isInternalBuild) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // The web URL is treated as not configured, so the local editor file is loaded
        disposables.add(
            Single.just(false)
                  .flatMap(WebUrlResolver(this))
                  .doOnError(ErrorLogger)
                  .observeOn(AndroidSchedulers.mainThread())
                  .flatMapCompletable(WebViewUrlMapper(this))
                  .subscribe({ }, { })
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // Cancels a page load that is still pending. Command Singles belong to their subscribers
        // and are not affected.
        disposables.dispose()
    }
}
