/*
 * Connects the note editor's JavaScript in a WebView to the native composer in both directions.
 * Outgoing queries build a command and register its listener under the command id in one of four
 * CallbackRegistry instances before submitting it to the ScriptExecutor. The JavaScript later
 * answers through sendData, sendState, commandExecuted or commandEnabled with that id. Startup
 * goes through initialize, which records the first calling thread, loads init data on an io thread
 * and hands it to executor.init on the main thread, while onReady posts readyTask to run the next
 * command. Incoming events are either parsed into CE events for the host or matched to
 * notifications whose handlers run on the handler's thread.
 */
package com.evernote.note.composer.richtext.script

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.annotation.WorkerThread
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.webview.CeWebView
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.composer.AuthCallback
import com.evernote.note.composer.GoogleDriveHelper
import com.evernote.note.composer.ServiceAuthManager
import com.evernote.note.composer.richtext.EditorResourceCache
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.ErrorReporter
import com.evernote.util.JsonBuilder
import com.evernote.util.callback.Consumer
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * This is the implementation of the WebView JavaScript bridge and contains all references to this that might be relevant. It handles calls in the
 * [toString] namespace in JS.
 */
open class NoteEditorBridge(protected val host: CeEditorContext,
                            private val eventParser: CeJavascriptEventParser,
                            private val handler: Handler,
                            bridgeWebView: CeWebView,
                            protected val clipboard: ClipboardHandler,
                            protected val activity: Activity,
                            protected val account: AbstractAccount,
                            private val listener: EditorListener?) {

    /**
     * Has no members. The analytics handler casts a non-null listener to RichTextComposerCe.
     */
    interface EditorListener

    /**
     * The first thread to call initialize is recorded here, so the synchronous query can refuse
     * to block it.
     */
    private var jsThread: Thread? = null
    /**
     * Written only through setLoaded. While it is true, onWebViewLoaded skips initialize.
     */
    private var loaded: Boolean = false

    /**
     * Holds one registry per reply type: string values, command states (the online video check
     * also uses it), executed-command ids and enabled flags. All four are keyed by command id and
     * built with the same handler.
     */
    private val dataResults = CallbackRegistry<String>(handler)
    private val stateResults = CallbackRegistry<Boolean>(handler)
    private val intResults = CallbackRegistry<Int>(handler)
    private val enabledResults = CallbackRegistry<Boolean>(handler)

    /**
     * The script string calls this bridge's onReady, using the name that toString returns.
     */
    protected val executor: ScriptExecutor = ScriptExecutor(bridgeWebView, "noteEditor.onReady()")

    /**
     * Posted by onReady, so the next queued command runs on the handler's thread instead of the
     * JavaScript bridge thread.
     */
    private val readyTask = Runnable {
        executor.runNextCommand()
    }

    /**
     * This is a test hook. When the test preference is on and the caller is the thread named
     * JavaBridge, it parks that thread forever on a fresh latch that is never counted down, and an
     * interrupt only restarts the wait. Any other thread returns at once.
     */
    private fun blockJavaBridgeThread() {
        if ("JavaBridge" == Thread.currentThread().name && AppPrefs.TestPrefs.blockJavascriptCallbacks.value()) {
            logger.warn("Blocking the JavaScript forever", null)
            while (true) {
                try {
                    val block = CountDownLatch(1)
                    block.await()
                } catch (e: InterruptedException) {
                    // continue  waiting
                }

            }
        }
    }

    /**
     * The listener is registered before submit, so it is already in place by the time the editor
     * can answer with this command's id.
     */
    fun execCommand(builder: CeJavascriptCommand.Builder, expectsResponse: Boolean, listener: Consumer<Int>?) {
        val command = builder.build()

        intResults.register(command.id, expectsResponse, listener)
        logger.debug("execCommand(): id:${command.id} ### $command", null)
        executor.submit(command)
    }

    /**
     * The enabled flag comes back through commandEnabled.
     */
    fun queryCommandEnabled(builder: CeJavascriptCommand.Builder, expectsResponse: Boolean, listener: Consumer<Boolean>?) {
        val command = builder.buildQueryEnabled()
        enabledResults.register(command.id, expectsResponse, listener)
        executor.submit(command)
    }

    /**
     * The state reply comes back through sendState.
     */
    fun queryCommandState(builder: CeJavascriptCommand.Builder, expectsResponse: Boolean, listener: Consumer<Boolean>?) {
        val command = builder.buildState()
        stateResults.register(command.id, expectsResponse, listener)
        executor.submit(command)
    }

    /** Asks the editor whether it can embed the online video that the command's data names (true when it can). */
    fun onlineVideoEmbedCheck(builder: CeJavascriptCommand.Builder, expectsResponse: Boolean, listener: Consumer<Boolean>?) {
        // This is built and registered exactly like queryCommandState, and its answer arrives
        // through sendState.
        val command = builder.buildState()
        stateResults.register(command.id, expectsResponse, listener)
        executor.submit(command)
    }

    /**
     * Uses the value form of the command. The string reply arrives through sendData.
     */
    fun queryCommandString(builder: CeJavascriptCommand.Builder, expectsResponse: Boolean, listener: Consumer<String>?) {
        val command = builder.buildValue()
        dataResults.register(command.id, expectsResponse, listener)
        executor.submit(command)
    }

    /**
     * Blocks the calling worker thread in blockingGet while the query is issued on the main thread
     * through subscribeOn. Calling it from the main thread or from the recorded JavaScript thread
     * would block the thread needed to start or answer the query, which is why those threads are
     * rejected. Returns null on a null reply, a timeout or any error.
     */
    @WorkerThread
    @Throws(IllegalStateException::class, InterruptedException::class)
    fun queryCommandValueSynchronous(cmd: CeJavascriptCommand.CeCommand, data: JSONObject, timeoutMillis: Long): String? {
        if (executor.isShutdown()) {
            throw IllegalStateException("executor is in shutdown state!")
        }
        if (DeviceHelper.isMainThread() || jsThread == Thread.currentThread()) {
            throw IllegalStateException("queryCommandValueSynchronous can not be called on the main or bridge thread, because it causes a deadlock")
        }
        // A zero or negative timeout falls back to 10000 ms. For example, 0 becomes 10000, while
        // 2500 stays 2500.
        val validTimeout = if (timeoutMillis > 0) timeoutMillis else 10000L

        return Maybe.create<String> { emitter ->
            val builder = CeJavascriptCommand.Builder(cmd)
            builder.setData(data)
            queryCommandString(builder, false, Consumer(
                    fun(value: String?) {
                        // A null reply completes the Maybe empty, so blockingGet returns null.
                        if (value == null) {
                            emitter.onComplete()
                        } else {
                            emitter.onSuccess(value)
                        }
                    }))
        }.subscribeOn(AndroidSchedulers.mainThread())
                .timeout(validTimeout, TimeUnit.MILLISECONDS)
                .onErrorComplete { t ->
                    val message = String.format(Locale.US, "queryCommandValueSynchronous() command didn't complete within %d seconds %s", TimeUnit.MILLISECONDS.toSeconds(validTimeout), cmd)
                    // Timeouts and other errors are reported and logged, and the Maybe then
                    // completes empty. The message shows whole seconds, so a timeout of 2500 ms
                    // reads as 2 seconds.
                    ErrorReporter.reportException(Exception(message))
                    logger.error(message, t)
                    true //return null when error occurs
                }.blockingGet()
    }

    fun resetExecutor() {
        executor.reset()
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    /**
     * Can be reached from JavaScript through onWebViewLoaded. Only the first caller's thread is
     * recorded as jsThread, and later calls never overwrite it.
     */
    fun initialize(reason: String, useCommonEditor: Boolean, containerEditable: Boolean, richTextOnly: Boolean) {
        blockJavaBridgeThread()
        if (jsThread == null) {
            jsThread = Thread.currentThread()
        }
        logger.debug("$reason initialize()", null)
        (host as RichTextComposerCe).updateMargin()

        // When the test pause preference is set, the init data is held back for 5 seconds and a
        // toast invites the reader to attach DevTools.
        val debugEditorPause = AppPrefs.TestPrefs.useCommonEditorPause.value()

        // getCeInit runs on an io thread, and executor.init then runs on the main thread with its
        // result.
        Single.fromCallable { (host as RichTextComposerCe).getCeInit(useCommonEditor, containerEditable, richTextOnly) }
                .delay(if (debugEditorPause) 5 else 0, TimeUnit.SECONDS) // Pause for a reader to enable debugging.
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { initData ->
                    executor.init(initData, useCommonEditor)
                }

        if (debugEditorPause) {
            Toast.makeText(Evernote.getAppContext(), "You have 5s to open the Chrome DevTools console", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does not stop the executor directly. It submits SHUTDOWN_COMMAND through the same path as
     * every other command.
     */
    fun shutdown() {
        logger.error("SHUTTING DOWN BRIDGE ", null)
        executor.submit(ScriptExecutor.SHUTDOWN_COMMAND)
    }

    //////////////////////////
    //// JAVASCRIPT BRIDGE
    //////////////////////////

    @JavascriptInterface
    fun onReady() {
        blockJavaBridgeThread()
        // Called from JavaScript. The command run itself moves onto the handler's thread through
        // readyTask.
        handler.post(readyTask)
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        // After setLoaded(true), this page-load signal is ignored. Otherwise it initializes with
        // all three flags false.
        if (loaded) {
            return
        }
        initialize("onWebViewLoaded", false, false, false)
    }

    @JavascriptInterface
    fun onWebViewResized() {
        // Only re-checks the host's find controller after a resize.
        blockJavaBridgeThread()
        (host as RichTextComposerCe).checkFindController()
    }

    @JavascriptInterface
    fun sendData(commandId: Int, data: String) {
        blockJavaBridgeThread()
        // Hands the string to the listener registered under commandId by queryCommandString.
        dataResults.notifyResultsReceived(commandId, data)
    }

    @JavascriptInterface
    fun sendState(commandId: Int, state: Boolean) {
        blockJavaBridgeThread()
        stateResults.notifyResultsReceived(commandId, state)
    }

    @JavascriptInterface
    fun commandExecuted(commandId: Int) {
        blockJavaBridgeThread()
        logger.debug("commandExecuted $commandId", null)
        // The command id itself is passed as the result, so a listener from execCommand, such as
        // the one in exec, receives the id of the finished command.
        intResults.notifyResultsReceived(commandId, commandId)
    }

    @JavascriptInterface
    fun commandEnabled(commandId: Int, state: Boolean) {
        blockJavaBridgeThread()
        enabledResults.notifyResultsReceived(commandId, state)
    }

    @JavascriptInterface
    fun handleJavascriptEvent(event: String, data: String): Boolean {
        try {
            logger.debug("event name is $event", null)
            logger.debug("event info is $data", null)
            var ceEvent = eventParser.parse(event, data)
            logger.debug("event CeEvent is $ceEvent", null)
            if (ceEvent == null) {
                // Only events the parser cannot turn into a CE event are looked up as
                // notifications.
                val notification = CeNotification.lookup[event]
                if (notification != null) {
                    // Sensitive notifications log only their name, never their payload.
                    if (notification.isSensitive) {
                        logger.debug(String.format("Received notification '%s'", event), null)
                    } else {
                        logger.debug(String.format("Received notification '%s'with JSON payload: %s", event, data), null)
                    }
                    val notificationHandler = createNotificationHandler(notification)
                    if (notificationHandler != null) {
                        // Handling runs later on the handler's thread. Exceptions there are logged
                        // and reported, not returned to JavaScript.
                        handler.post {
                            try {
                                // Multiple payloads arrive as a JSON array of strings
                                if (!data.isEmpty() && data.startsWith("[")) {
                                    // For example, a JSON array of two strings, the first an
                                    // object and the second empty, calls the handler twice, the
                                    // second time with an empty JSONObject.
                                    val payloads = JSONArray(data)
                                    for (i in 0 until payloads.length()) {
                                        val payload = payloads.getString(i)
                                        notificationHandler.handle(if (TextUtils.isEmpty(payload)) JSONObject() else JSONObject(payload))
                                    }
                                } else {
                                    // Any data not starting with "[" is parsed as a single object,
                                    // and an empty string becomes an empty JSONObject.
                                    notificationHandler.handle(if (TextUtils.isEmpty(data)) JSONObject() else JSONObject(data))
                                }
                            } catch (ex: Exception) {
                                logger.error("Failed to handle CE notification", ex)
                                ErrorReporter.reportException(ex)
                            }
                        }
                        return true
                    }
                } else {
                    logger.debug("Unhandled CE notification $event", null)
                }
                return false
            }
            (host as RichTextComposerCe).sendCeEvent(ceEvent)
            return true
        } catch (ex: Exception) {
            // Any exception while parsing, looking up or forwarding is printed, and the method
            // then returns false.
            ex.printStackTrace()
        }
        return false
    }

    ///////
    // JS bridge stuff is in the "toString" namespace in browser JS
    ///////

    @JavascriptInterface
    override fun toString(): String {
        return "noteEditor"
    }

    @JavascriptInterface
    fun setVersion(version: String) {
        // Passes the version string reported by the editor straight to the host.
        host.setCEVersion(version)
    }

    /**
     * Declared as a fun interface, so most handlers below can be written as lambdas.
     */
    private fun interface NotificationHandler {
        fun handle(data: JSONObject)
    }

    private class PasteHandler(private val bridge: NoteEditorBridge) : NotificationHandler {

        private class PasteCallback(private val pasteHandler: PasteHandler, private val json: JSONObject) : ClipboardHandler.PasteListener {
        }

        override fun handle(json: JSONObject) {
            // Plain-text paste is asked for only when the payload's plain flag is true and the
            // host is the Uno editor. A missing plain key counts as false.
            val plainText = json.optBoolean("plain") && (bridge.host as RichTextComposerCe).isUnoEditor
            bridge.clipboard.paste(plainText, PasteCallback(this, json))
        }
    }

    /**
     * The casts of host to RichTextComposerCe inside these handlers happen when a handler runs,
     * inside the posted block's try, not when the handler is created.
     */
    private fun createNotificationHandler(notification: CeNotification): NotificationHandler? {
        when (notification) {
            CeNotification.CURRENT_STYLE -> return NotificationHandler { data -> (host as RichTextComposerCe).onStyleChange(data) }
            // The order of checks matters. A hash key means an attachment. Next, a Drive link
            // (module google-drive or a Drive doc URL) opens through GoogleDriveHelper and falls
            // back to onOpenLink if that throws. Anything else opens as an ordinary link.
            // getString throws on a missing module or href, and the posted block catches it.
            CeNotification.CLICK_LINK -> return NotificationHandler { data ->
                if (data.has("hash")) {
                    (host as RichTextComposerCe).onOpenAttachment(data)
                } else if ("google-drive" == data.getString("module") || GoogleDriveHelper.isDriveDocUrl(data.getString("href"))) {
                    try {
                        GoogleDriveHelper.openDocUrl(activity, account, data.getString("href"))
                    } catch (ex: Exception) {
                        logger.error("Error opening link", ex)
                        (host as RichTextComposerCe).onOpenLink(data)
                    }

                } else {
                    logger.info("Opening link in system", null)
                    (host as RichTextComposerCe).onOpenLink(data)
                }
            }
            CeNotification.APPLY_STYLE -> return NotificationHandler { data -> (host as RichTextComposerCe).onMoreOptions(data) }
            CeNotification.PASTE -> return PasteHandler(this@NoteEditorBridge)
            CeNotification.FOCUS_CHANGE -> return NotificationHandler { data ->
                val state = data.getBoolean("focus")
                // focus must be present, while showInput counts as false when absent.
                val showInput = data.has("showInput") && data.getBoolean("showInput")
                // custom code is needed to run when WebView state changes between focused / nonFocused
                (host as RichTextComposerCe).handleFocusChange(state, showInput)
            }
            CeNotification.RESOURCES_CHANGED -> return NotificationHandler { data -> (host as RichTextComposerCe).onResourcesChanged(data) }
            CeNotification.ENCRYPTED_TEXT -> return NotificationHandler { data -> (host as RichTextComposerCe).onCipherTextReceived(data) }
            // Requests a token for the named service and sends the resulting AuthInfo back to the
            // editor as an AUTH_TOKEN command. The log records only whether a token was present.
            CeNotification.AUTH_TOKEN -> return NotificationHandler { data ->
                logger.debug("requestAuth: $data", null)
                val serviceName = data.getString("serviceName")
                ServiceAuthManager.INSTANCE.getAuthToken(activity, account, serviceName,
                        data.getBoolean("refresh"), data.getBoolean("askUserForPermission"), object : AuthCallback {
                    override fun onAuthInfo(authInfo: ServiceAuthManager.AuthInfo) {
                        logger.debug("onAuthResult - success: ${authInfo.getToken() != null}", null)

                        val cmd = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.AUTH_TOKEN)
                        cmd.setData(authInfo.toJson())
                        execCommand(cmd, true, null)
                    }
                })
            }
            CeNotification.ADD_TO_CACHE -> return NotificationHandler { data ->
                try {
                    val href = data.getString("href")
                    // The whole payload, href included, is stored as a string under its href. A
                    // failure is only logged.
                    EditorResourceCache.INSTANCE.set(href, data.toString())
                } catch (ex: Exception) {
                    logger.error("Error putting data in cache", ex)
                }
            }
            // Answers with CACHED_DATA even on a cache miss or error, echoing the request and
            // sending null as data, so the editor gets a reply either way.
            CeNotification.GET_CACHED_DATA -> return NotificationHandler { data ->
                var json: JSONObject? = null
                try {
                    val href = data.getString("href")
                    val cachedData = EditorResourceCache.INSTANCE.get(href)
                    if (cachedData != null) {
                        json = JSONObject(cachedData)
                    }
                } catch (ex: Exception) {
                    logger.error("Error getting data from cache", ex)
                }

                val cmd = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CACHED_DATA)
                val dataJson = JsonBuilder.create()
                dataJson.put("cacheRequest", data)
                dataJson.put("data", json)
                cmd.setData(dataJson)
                execCommand(cmd, true, null)
            }
            CeNotification.CREATE_DOC_RESULT -> return NotificationHandler { data -> (host as RichTextComposerCe).onCreateDocResult(data) }
            CeNotification.ANALYTICS_EVENT -> return NotificationHandler { data ->
                val category = data.optString("category")
                val action = data.optString("action")
                val label = data.optString("label")
                // Events without a category are dropped, and a missing action or label becomes an
                // empty string. When a listener exists, it is cast to RichTextComposerCe and
                // tracks the event in place of EventTracker2.
                if (!TextUtils.isEmpty(category)) {
                    if (listener == null) {
                        EventTracker2.trackEvent(if (TextUtils.isEmpty(category)) "" else category, if (TextUtils.isEmpty(action)) "" else action, if (TextUtils.isEmpty(label)) "" else label, null)
                    } else {
                        (listener as RichTextComposerCe).trackNoteAction(if (TextUtils.isEmpty(category)) "" else category,
                                if (TextUtils.isEmpty(action)) "" else action,
                                if (TextUtils.isEmpty(label)) "" else label)
                    }
                }
            }
            else -> {
                // Notifications with no case here get null, so handleJavascriptEvent returns false
                // for them.
                logger.warn("Unhandled CE notification $notification", null)
                return null
            }
        }
    }

    companion object {

        /**
         * JvmField exposes the logger as a plain static field to Java callers.
         */
        @JvmField
        val logger = TaggedLogger.forClass(NoteEditorBridge::class.java)

    }

}
