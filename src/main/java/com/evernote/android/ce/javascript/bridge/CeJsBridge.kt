/*
 * Connects a CeWebView page to reactive streams in both directions. The page calls the
 * @JavascriptInterface methods, which WebView runs on its own background thread. Those methods
 * turn responses, notifications and parsed events into BridgeMessage items on requestRelay, and
 * callers read them through requests(). In the other direction, callers push JsCommand items into
 * eventConsumer(). ExecCommand items become JsExecuteRequest.Command and go to the current
 * JavascriptBridge, while JsCommandIdle swaps in a fresh JavascriptBridge. The initializer script
 * is sent once, by setup(), when the page reports it has loaded or, for SUPER_TEMPLATE, sends a
 * "ready" event.
 */
package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.JavascriptInterface
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.javascript.bridge.BridgeMessage.CeJsEvent as CeEventRequest
import com.evernote.android.ce.javascript.bridge.BridgeMessage.CeNotificationRequest
import com.evernote.android.ce.javascript.bridge.BridgeMessage as JsRequest
import com.evernote.android.ce.javascript.bridge.JsCommand as JsEvent
import com.evernote.android.ce.javascript.bridge.BridgeMessage.Response.BooleanResponse
import com.evernote.android.ce.javascript.bridge.BridgeMessage.Response.FlagResponse
import com.evernote.android.ce.javascript.bridge.BridgeMessage.Response.StringResponse
import com.evernote.android.ce.javascript.bridge.BridgeMessage.Response.UnitResponse
import com.evernote.android.ce.webview.CeWebView
import com.evernote.common.editor.javascript.CeJsInitializer
import com.evernote.common.editor.javascript.template.TemplateCategory
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import javax.inject.Provider
import org.json.JSONObject
import logging.core.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * CheckResult is suppressed because some subscribe calls here do not keep their Disposable.
 */
@SuppressLint("CheckResult")
class CeJsBridge(
        private val ceJsInitializer: CeJsInitializer,
        webView: CeWebView,
        private val infoProvider: TemplateUrlParams,
        private val jsExecutorProvider: Provider<JavascriptBridge>,
        private val javascriptScheduler: Scheduler,
        private val ceEventParser: CeJavascriptEventParser
) {

    /**
     * Lets setup() send the initializer at most once per bridge, even when both onWebViewLoaded
     * and a "ready" event arrive. compareAndSet keeps this atomic across calling threads, and
     * resets do not clear it.
     */
    private val isSetupStarted = AtomicBoolean(false)
    /**
     * Carries everything coming from the page. As a relay it never completes or errors. It does
     * not replay, so a subscriber sees only messages sent after it subscribed.
     */
    private val requestRelay = PublishRelay.create<JsRequest>()
    /**
     * Carries commands going to the page. ExecCommand items reach jsExecutor, and JsCommandIdle
     * items trigger a reset.
     */
    private val eventRelay = PublishRelay.create<JsEvent>()

    /**
     * Replaced on each reset. setup and subscribeEvents subscribe whichever instance is current
     * when they run, so an earlier subscription keeps the executor it started with.
     */
    private var jsExecutor: JavascriptBridge

    /**
     * Holds only the ExecCommand subscription, so clearing it on reset leaves the idle
     * subscription running.
     */
    private val disposables = CompositeDisposable()

    init {
        // Must be assigned before subscribeEvents, which subscribes it.
        jsExecutor = jsExecutorProvider.get()
        // Fall back to the default interface name when no editor type is given
        if(infoProvider.getEditorType().isEmpty())
            webView.addJavascriptInterface(this, "noteEditor")
        else
            webView.addJavascriptInterface(this, infoProvider.getEditorType())
        subscribeEvents()
        // The reset order matters. Clearing first stops the old executor from receiving commands,
        // then a new executor is taken, then resubscribing routes commands to it. clear() rather
        // than dispose() keeps the composite usable for the new subscription.
        eventRelay.ofType(JsEvent.JsCommandIdle::class.java).subscribe {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Resetting CeJsBridge...")
            }
            disposables.clear()
            jsExecutor = jsExecutorProvider.get()
            subscribeEvents()
        }
    }

    private fun setup() {
        if (!isSetupStarted.compareAndSet(false, true)) {
            //already started setup. Don't do it again.
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "setup ....")
        }
        // The generated script is delivered on javascriptScheduler and wrapped as an Initialize
        // request before it reaches the executor.
        ceJsInitializer.generateInitializer()
                .observeOn(javascriptScheduler)
                .map(StringToInfoMapper)
                .subscribe(jsExecutor)
    }

    private fun subscribeEvents() {
        disposables.add(
                eventRelay
                        .ofType(JsEvent.ExecCommand::class.java)
                        .map(EventToOutputMapper)
                        .subscribe(jsExecutor)
        )
    }

    @JavascriptInterface
    fun commandEnabled(commandId: Int, enabled: Boolean) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "command for id $commandId - enabled :: $enabled")
        }
        // Flag, String and Boolean responses only reach other subscribers of requests(), since the
        // adapter's command methods wait for UnitResponse alone.
        requestRelay.accept(FlagResponse(commandId, enabled))
    }

    @JavascriptInterface
    fun commandExecuted(commandId: Int) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "command executed for id $commandId")
        }
        // This UnitResponse completes any pending adapter command Single whose ResponseIdFilter
        // accepts it.
        requestRelay.accept(UnitResponse(commandId))
    }

    /**
     * Exposes the relay only as a Consumer, so callers can push commands but cannot subscribe to
     * them.
     */
    fun eventConsumer(): Consumer<JsEvent> {
        return eventRelay
    }

    /**
     * Exposes the relay only as an Observable, so callers cannot inject messages.
     */
    fun requests(): Observable<JsRequest> {
        return requestRelay
    }

    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        // A local copy so the payload can be replaced by its unwrapped form below.
        var info = info
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "handleJavascriptEvent: eventName=$eventName")
        }

        // Setup received notification and javascript engine is ready
        if (eventName == "ready" && infoProvider.templateType == TemplateCategory.SUPER_TEMPLATE) {
            // Returns before any lookup. For other template types, "ready" is not special and goes
            // through the lookups below.
            setup()
            return true
        }

        // Supernote templates may wrap the payload in an "info" field
        if (infoProvider.templateType == TemplateCategory.SUPER_TEMPLATE) {
            try {
                // For example, {"info":"abc"} becomes abc, and a payload with no "info" key stays
                // whole. A payload that is not a JSON object throws, is logged, and passes on
                // unchanged.
                val jsonObject = JSONObject(info)
                if (jsonObject.has("info")) {
                    info = jsonObject.optString("info")
                }
            } catch (throwable: Throwable) {
                Logger.log(Log.ERROR, null, throwable, null)
            }

        }

        // First look if the event name is for a notification and report it to any directly bound listeners
        val notificationCeNotification = CeNotification.lookup[eventName]
        // Decides below whether the payload is also tried as a parsed event.
        val isNotificationEvent: Boolean
        if (notificationCeNotification == null) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Unhandled CE notification $eventName")
            }
            isNotificationEvent = false
        } else {
            // isSensitive only decides whether the payload is written to the log. The notification
            // is forwarded either way.
            if (notificationCeNotification.isSensitive) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Received notification '$eventName'")
                }
            } else {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "Received notification '$eventName' with JSON payload: $info")
                }
            }
            requestRelay.accept(CeNotificationRequest(notificationCeNotification, info))
            isNotificationEvent = true
        }

        var isEvent = false
        //If we could not lookup a notification with this name, we should try to lookup an event
        if (!isNotificationEvent) {
            // A null result means the name is neither a notification nor an event: nothing is
            // emitted and the method returns false.
            val event = ceEventParser.parse(eventName, info)
            if (event != null) {
                requestRelay.accept(CeEventRequest(event))
                isEvent = true
            }
        }
        // Returns true if the event was handled, either as a notification or as an event.
        return isNotificationEvent || isEvent
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "onWebViewLoaded is called")
        }
        // The second entry point to setup(). The atomic flag turns whichever of this call or a
        // "ready" event comes later into a no-op.
        setup()
    }

    @JavascriptInterface
    fun onWebViewResized() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "on web view resized")
        }
    }

    @JavascriptInterface
    fun sendData(commandId: Int, data: String) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "data returned for $commandId with value $data")
        }
        // String data for a command goes only to subscribers of requests(). No shown command
        // method waits for it.
        requestRelay.accept(StringResponse(commandId, data))
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    fun sendState(commandId: Int, state: Boolean) {
        if (Logger.isLoggable(Log.VERBOSE, null)) {
            Logger.log(Log.VERBOSE, null, null, "send state callback for id $commandId - state :: $state")
        }
        requestRelay.accept(BooleanResponse(commandId, state))
    }

    @JavascriptInterface
    fun setVersion(version: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "set version called :: $version")
        }
    }

    /**
     * Wraps the initializer script so the executor receives it as an Initialize request, distinct
     * from ordinary commands.
     */
    private object StringToInfoMapper : Function<String, JsExecuteRequest> {
        override fun apply(initScript: String): JsExecuteRequest = JsExecuteRequest.Initialize(initScript)

    }

    /**
     * Unwraps the BridgeCommand carried by the event into a Command request.
     */
    private object EventToOutputMapper : Function<JsEvent.ExecCommand, JsExecuteRequest> {
        override fun apply(t: JsEvent.ExecCommand): JsExecuteRequest = JsExecuteRequest.Command(t.command)
    }

}
