/*
 * Keeps a push WebSocket open while an account is logged in. Incoming JSON messages are parsed,
 * acknowledged, stored, counted on the badge and shown as notifications. onCreate registers on
 * RxBus, creates the heartbeat scheduler, connects and registers a connectivity receiver, and
 * onDestroy undoes these steps. openWebSocket builds the request and an OkHttp client whose
 * listener drives the rest: onOpen starts the heartbeat, onMessage parses and dispatches, and
 * onFailure tears the socket down and reconnects up to ten times. The live instance and the badge
 * counters sit in the companion object, where onAppResumed and resetBadgeCounts reach them.
 */
package com.obnevio.websocket.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.evernote.Evernote
import com.evernote.client.BootstrapManager
import com.evernote.ui.helper.DeviceHelper as Utils
import com.evernote.ui.phone.ActivityRouter
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.AppLocator as Global
import com.evernote.util.condition.UserAgentInterceptor
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus

import com.google.gson.Gson
import com.google.gson.JsonArray

import app.velvitra.share.SpaceUpdateCountStore
import app.velvitra.update.SpaceMemberManager
import share.dispatch.ShareManager as ShareUtils
import app.sharing.SharingRpcClient
import websocket.heartbeat.HeartBeatScheduler
import app.websocket.store.WebSocketStore
import websocket.sync.WebSocketSyncManager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import logging.core.Logger

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONObject

import java.util.concurrent.TimeUnit

/**
 * As a MessageSink, the service is what SendMessageEmitter receives to do the actual send. The
 * AnkoLogger mixin supplies the info { } logging used throughout.
 */
class WebSocketService : Service() ,MessageSink, AnkoLogger {
    /** WebSocket 服务端链接相关 */
    internal var webSocket: WebSocket? = null
    /**
     * Holds the number of reconnects made since the last reset. It rises only in onFailure and
     * stops rising at 10. It returns to 0 after a type "10" message is handled, in onClosed, and
     * in onAppResumed. It also lengthens the connect timeout in openWebSocket.
     */
    private var retryCount = 0
    /**
     * Assigned in onCreate before the first connect, because the listener callbacks and
     * closeSocket dereference it with !!.
     */
    private var socketHelper: HeartBeatScheduler? = null
    /**
     * Rebuilt on every openWebSocket, and set to null by closeSocket and onFailure.
     */
    private var httpClientBuilder: OkHttpClient.Builder? = null
    private var intentFilter: IntentFilter? = null
    /**
     * Kept in a field so that onDestroy can unregister the same receiver object.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null


    /**
     * The order matters: instance and socketHelper are set before connectIfLoggedIn, so that
     * listener callbacks and onAppResumed find them.
     */
    @RequiresApi(24)
    override fun onCreate() {
        super.onCreate()
        // The service registers with RxBus so that closeWebSocket and sendMsgToWebSocketServer
        // receive events. onDestroy unregisters it after closing the socket.
        RxBus.getDefault().register(this)
        // Lets the static onAppResumed reach the running service. The field is cleared first thing
        // in onDestroy.
        instance = this
        socketHelper = HeartBeatScheduler(this)
        // Does nothing when no account is logged in. In that case no socket exists until
        // onAppResumed finds a logged-in account.
        connectIfLoggedIn()
        intentFilter = IntentFilter()
        // Subscribes to the connectivity change broadcast. The receiver only logs whether a
        // network is available.
        intentFilter?.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        networkChangeReceiver = NetworkChangeReceiver(socketHelper)
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Cleared before the socket is closed, so a concurrent onAppResumed cannot reopen a
        // connection on a dying service.
        instance = null
        networkChangeReceiver?.let { unregisterReceiver(it) }
        // closeWebSocket is called directly: the bus delivers on a later main-thread turn, after the
        // unregister below. Any exception from a socket that is already null is caught there.
        closeWebSocket(WebSocketCloseBean())
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * Returns no binder, so bindService clients get no interface. BIND_AUTO_CREATE still creates
     * the service and runs onCreate.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * 发送消息
     */
    override fun sendMessage(sendMsg: String) {
        // The actual send runs inside SendMessageEmitter. Successes and errors are logged.
        val observable: Observable<String> =
            Observable.create(SendMessageEmitter(this, sendMsg))
        // No scheduler is set, so the emitter runs on the calling thread: the listener thread for
        // acknowledgements and the bus thread for posted beans. The Disposable is dropped and
        // failures are only logged, never retried.
        observable.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(value: String) {
                info { "sendMessageToServer Success: $sendMsg" }
            }

            override fun onError(e: Throwable) {
                info { "sendMessageToServer Error: $sendMsg --- $e" }
            }
            override fun onComplete() {}
        })
    }

    /**
     * 打开链接
     */
    private fun openWebSocket() {
        // Repeats the login check from connectIfLoggedIn, because the account fields read below
        // need a logged-in account.
        if (!Global.accountManager().hasLoggedInAccount()) {
            return
        }
        val token = Global.accountManager().account.authToken
        val userId = Global.accountManager().account.userId.toString()
        // The deviceId header carries the md5Hex result of the device id, not the raw id.
        val deviceId = ShareUtils.getInstance().md5Hex(Utils.getDeviceId())
        val serviceUrl = Global.accountManager().account.info().serviceUrl
        val url = when {
            // When the bootstrap file is missing the plain push host is used. Otherwise the stage
            // host is chosen by matching substrings of the account's service URL in the order
            // shown, with the generic stage host as the fallback. A plain-http service URL (a
            // server on this machine; the real ones are https) has its push socket at its /ws.
            serviceUrl.startsWith("http://") -> "$serviceUrl/ws"
            BootstrapManager.isBootstrapFileMissing() -> "wss://push.service.example/ws"
            serviceUrl.contains("stage-3") ->
                "wss://push.stage-3.service.example/ws"
            serviceUrl.contains("stage-8") ->
                "wss://push.stage-8.service.example/ws"
            serviceUrl.contains("stage-10") ->
                "wss://push.stage-10.service.example/ws"
            serviceUrl.contains("stage-11") ->
                "wss://push.stage-11.service.example/ws"
            else -> "wss://push.stage.service.example/ws"
        }
        // Identity travels as headers on the upgrade request: token, userId, hashed deviceId and
        // User-Agent.
        val request = Request.Builder()
        request.addHeader("token", token)
        request.addHeader("userId", userId)
        request.addHeader("deviceId", deviceId)
        request.addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
        request.url(url)
        val r = request.build()
        httpClientBuilder = OkHttpClient.Builder()
        // 连接超时随重试次数递增
        val timeOut = retryCount * 3000 + 60000L
        // Example: the first connect (retryCount 0) waits 60000 ms. The tenth reconnect
        // (retryCount 10) waits 10 * 3000 + 60000 = 90000 ms.
        httpClientBuilder!!.connectTimeout(timeOut, TimeUnit.MILLISECONDS)
        // Read and write timeouts stay fixed at 60 s, whatever the retry count.
        httpClientBuilder!!.readTimeout(60000L, TimeUnit.MILLISECONDS)
        httpClientBuilder!!.writeTimeout(60000L, TimeUnit.MILLISECONDS)
        httpClientBuilder!!.addInterceptor(UserAgentInterceptor())
        // newWebSocket returns at once and connects in the background, so webSocket is set before
        // onOpen. The listener callbacks run on OkHttp threads, not the main thread.
        webSocket = httpClientBuilder!!.build().newWebSocket(
            r,
            object : WebSocketListener() {
                // The heartbeat starts only once the server accepts the upgrade, not when the
                // request is sent.
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    info { "onOpen --- $response" }
                    // 准备好之后重新计时
                    socketHelper!!.start()
                }

                // The flow is: parse, drop unreadable or unhandled types, run sync and local
                // handling, then acknowledge, then reset retryCount.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    info { "onMessage --- $text" }
                    var receiveBean: WebSocketReceiveBean? = null
                    try {
                        // Malformed JSON throws and is swallowed, leaving receiveBean null. Gson
                        // also returns null for empty input. Either way the message is dropped
                        // silently and no acknowledgement is sent.
                        val gson = Gson()
                        receiveBean = gson.fromJson(
                            text,
                            WebSocketReceiveBean::class.java
                        )
                    } catch (e: Exception) {
                    }
                    // 消息解析异常
                    if (receiveBean == null) {
                        return
                    }
                    try {
                        // Type "-1" returns before the retryCount reset at the end, just like
                        // every other non-"10" type.
                        if (receiveBean.type == "-1") {
                             return
                        }
                        // Only type "10" messages are acknowledged and handed on. The
                        // acknowledgement goes back with the same id and type after local
                        // handling runs, so it is not sent if that handling throws.
                        if (receiveBean.type == "10") {
                            // 消息发送状态 -- 已接收
                            val sendBean = WebSocketSendBean()
                            // The acknowledgement reuses the incoming id and type and converts the
                            // data through receiveDataToSendData. clientActionType is forced to 0
                            // on every acknowledgement.
                            sendBean.id = receiveBean.id
                            sendBean.type = receiveBean.type
                            sendBean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
                            sendBean.data.clientActionType = 0

                            // 同步处理
                            WebSocketSyncManager.handleMessage(receiveBean)
                            // 服务端返回消息
                            handleMessage(receiveBean)
                            // Calls the bus handler directly rather than posting, so the
                            // acknowledgement is sent synchronously on this listener thread.
                            sendMsgToWebSocketServer(sendBean)
                        } else {
                            return
                        }
                    } catch (e: Exception) {
                        // A failure in sync handling, local handling or sending is logged. The
                        // early return skips the retryCount reset.
                        info { e.toString() }
                        return
                    }
                    // Reached only after a type "10" message went through sync, local handling and
                    // acknowledgement without an exception.
                    retryCount = 0
                }

                // Types outside "1", "2", "4", "7" and "10" are stored and counted, with no
                // notification. In the other branch, agree "4" or "3" with type "1" or "2" answers
                // a join request and returns without storing. Every remaining case is stored and
                // counted. Unless agree is "3" or "4", it may also notify and then inspect
                // customData.
                fun handleMessage(receiveBean: WebSocketReceiveBean) {
                    if (receiveBean.type != "1" &&
                        receiveBean.type != "2" &&
                        receiveBean.type != "4" &&
                        receiveBean.type != "7" &&
                        receiveBean.type != "10"
                    ) {
                        // Each saved message is marked unread before WebSocketStore.saveMessage.
                        receiveBean.data.read = false
                        WebSocketStore.saveMessage(receiveBean)
                        val empt = WebSocketNotificationEmptyBean()
                        RxBus.getDefault().post(empt)
                        // unreadCount lives in the companion, so it survives service restarts
                        // within the process until resetBadgeCounts. Example: unreadCount 2 and
                        // baseBadgeCount 0 become 3, and a badge of 3 is posted.
                        unreadCount++
                        val bean = WebSocketBadgeBean()
                        bean.badgeCount = unreadCount + baseBadgeCount
                        RxBus.getDefault().post(bean)
                    } else {
                        // 协作空间处理
                        if (receiveBean.data.agree == "4") {
                            // 拒绝自动加入
                            if (receiveBean.type == "1") {
                                // 应答加入工作台
                                val request = JsonArray()
                                // The RPC payload is a JSON array holding the single sender id.
                                request.add(receiveBean.data.senderId)
                                // Creates and installs a shared client the first time none is set,
                                // before sendNotification is called on it.
                                if (SharingRpcClient.getInstance() == null) {
                                    synchronized(
                                        SharingRpcClient::class.java
                                    ) { SharingRpcClient.setInstance(SharingRpcClient()) }
                                }
                                // On this agree "4" path the code passes 8. The agree "3" path
                                // below passes 7 with the same other arguments.
                                SharingRpcClient.getInstance()!!.sendNotification(
                                    request,
                                    Global.accountManager().account
                                        .userId.toString(),
                                    8,
                                    receiveBean.data.guid,
                                    Global.accountManager().account
                                        .info().accountId.toString()
                                )
                                // Returning here keeps the join answer out of the store, the
                                // unread count and the notifications.
                                return
                            }
                            // 应答加入空间
                            if (receiveBean.type == "2") {
                                if (SpaceMemberManager.getInstance() == null) {
                                    synchronized(
                                        SpaceMemberManager::class.java
                                    ) { SpaceMemberManager.setInstance(SpaceMemberManager()) }
                                }
                                // Passes false for agree "4". The agree "3" branch below passes
                                // true, with the same guid and senderId.
                                SpaceMemberManager.getInstance()!!.handleJoinRequest(
                                    receiveBean.data.guid,
                                    receiveBean.data.senderId,
                                    false,
                                    null
                                )
                                return
                            }
                        } else if (receiveBean.data.agree == "3") {
                            // 允许自动加入
                            // 应答加入工作台
                            if (receiveBean.type == "1") {
                                val request = JsonArray()
                                request.add(receiveBean.data.senderId)
                                if (SharingRpcClient.getInstance() == null) {
                                    synchronized(
                                        SharingRpcClient::class.java
                                    ) { SharingRpcClient.setInstance(SharingRpcClient()) }
                                }
                                SharingRpcClient.getInstance()!!.sendNotification(
                                    request,
                                    Global.accountManager().account
                                        .userId.toString(),
                                    7,
                                    receiveBean.data.guid,
                                    Global.accountManager().account
                                        .info().accountId.toString()
                                )
                                return
                            }
                            // 应答加入空间
                            if (receiveBean.type == "2") {
                                if (SpaceMemberManager.getInstance() == null) {
                                    synchronized(
                                        SpaceMemberManager::class.java
                                    ) { SpaceMemberManager.setInstance(SpaceMemberManager()) }
                                }
                                SpaceMemberManager.getInstance()!!.handleJoinRequest(
                                    receiveBean.data.guid,
                                    receiveBean.data.senderId,
                                    true,
                                    null
                                )
                                return
                            }
                        }
                        // Type "7" only adds a log line here. It is still stored and counted
                        // below, but the check further down gives it no notification.
                        if (receiveBean.type == "7") {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "WebSocketService message speech")
                            }
                        }
                        // Reached by types "1" to "10" in the handled set that did not return
                        // above, including agree "3" or "4" with type "4", "7" or "10".
                        receiveBean.data.read = false
                        WebSocketStore.saveMessage(receiveBean)
                        val emptyBean = WebSocketNotificationEmptyBean()
                        RxBus.getDefault().post(emptyBean)
                        unreadCount++
                        val bean = WebSocketBadgeBean()
                        bean.badgeCount = unreadCount + baseBadgeCount
                        RxBus.getDefault().post(bean)
                        // Messages with agree "3" or "4" are stored and counted. They get no
                        // notification and no customData handling.
                        if (receiveBean.data.agree != "3" &&
                            receiveBean.data.agree != "4"
                        ) {
                            if (receiveBean.type != "7") {
                                val id = receiveBean.id
                                // TextUtils.isEmpty treats null and "" alike, so a missing title
                                // falls back to the app name.
                                val title =
                                    if (TextUtils.isEmpty(receiveBean.data.title)) resources.getString(
                                        R.string.app_name
                                    ) else receiveBean.data.title
                                val content = receiveBean.data.content
                                // The id is the same for every message, so each notification
                                // replaces the previous one instead of stacking.
                                val notifyId = 1
                                SplashPresenter.isShown = true
                                val i_notification =
                                    ActivityRouter.createVoiceMainIntent(this@WebSocketService)
                                // When no intent is returned, the notification is skipped, but the
                                // customData handling below still runs.
                                if (i_notification != null) {
                                    val notification: android.app.Notification
                                    // NotificationChannel and the channel-aware Builder exist only
                                    // from Android O. Older versions use NotificationCompat
                                    // without a channel.
                                    notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // All messages share one high-importance channel on
                                        // Android O and later.
                                        val channel = NotificationChannel(
                                            MESSAGE_CHANNEL_ID,
                                            resources.getString(R.string.app_name),
                                            NotificationManager.IMPORTANCE_HIGH
                                        )
                                        val manager = getSystemService(
                                            NOTIFICATION_SERVICE
                                        ) as NotificationManager
                                        // Runs on every notification. Recreating an existing
                                        // channel id does not reset settings the user changed.
                                        manager.createNotificationChannel(channel)
                                        // The PendingIntent uses request code 0 and flags 0. A
                                        // matching existing PendingIntent is therefore reused
                                        // unchanged, keeping its original extras.
                                        val builder = android.app.Notification.Builder(
                                            applicationContext,
                                            MESSAGE_CHANNEL_ID
                                        )
                                            .setDefaults(android.app.Notification.DEFAULT_ALL)
                                            .setContentTitle(title)
                                            .setContentText(content)
                                            .setLargeIcon(
                                                BitmapFactory.decodeResource(
                                                    resources,
                                                    R.mipmap.ic_launcher_round
                                                )
                                            )
                                            .setSmallIcon(R.mipmap.ic_launcher_round)
                                            .setAutoCancel(true)
                                            .setContentIntent(
                                                PendingIntent.getActivity(
                                                    this@WebSocketService,
                                                    0,
                                                    i_notification,
                                                    0
                                                )
                                            )
                                        builder.build()
                                    } else {
                                        val builder = NotificationCompat.Builder(applicationContext)
                                            .setDefaults(android.app.Notification.DEFAULT_ALL)
                                            .setContentTitle(title)
                                            .setContentText(content)
                                            .setLargeIcon(
                                                BitmapFactory.decodeResource(
                                                    resources,
                                                    R.mipmap.ic_launcher_round
                                                )
                                            )
                                            .setSmallIcon(R.mipmap.ic_launcher_round)
                                            .setAutoCancel(true)
                                            .setContentIntent(
                                                PendingIntent.getActivity(
                                                    this@WebSocketService,
                                                    0,
                                                    i_notification,
                                                    0
                                                )
                                            )
                                        builder.build()
                                    }
                                    val nManager = getSystemService(
                                        NOTIFICATION_SERVICE
                                    ) as NotificationManager
                                    // notify goes through a fresh NotificationManager lookup; both
                                    // branches end here with the id set above.
                                    nManager.notify(notifyId, notification)
                                }
                            }
                            // 通知协作空间 成员移除/空间删除/空间停止共享成功
                            try {
                                // customData is optional JSON. An empty value skips this block,
                                // and unparseable JSON throws into the catch below. optInt yields
                                // 0 when "type" is not numeric. Only the remove-member,
                                // delete-space and stop-share types clear the stored count for the
                                // space and post a bean with its guid.
                                val customData = receiveBean.data.customData
                                if (TextUtils.isEmpty(customData) == false) {
                                    val json = JSONObject(customData)
                                    if (json.has("type")) {
                                        val type = json.optInt("type")
                                        if (type == WebSocketVelviTraBean.REMOVE_MEMBER
                                            || type == WebSocketVelviTraBean.DELETE_SPACE
                                            || type == WebSocketVelviTraBean.STOP_SHARE_SPACE
                                        ) {
                                            SpaceUpdateCountStore.removeSpace(receiveBean.data.guid)
                                            val spaceBean = WebSocketVelviTraBean()
                                            spaceBean.type = type
                                            spaceBean.spaceId = receiveBean.data.guid
                                            RxBus.getDefault().post(spaceBean)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // By this point the message is already stored and counted, so a
                                // bad customData only loses the space update.
                                info { e.toString() }
                            }
                        }
                    }
                }

                // Only logs. Reconnect handling happens in onClosed and onFailure.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    info { "onClosing --- $reason" }
                }

                // Restarts the heartbeat and resets retries, but does not reconnect. Unlike
                // onFailure, it leaves the webSocket field set.
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    info { "onClosed --- $reason" }
                    // 链接关闭之后从重新计时
                    socketHelper!!.restart()
                    retryCount = 0
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    info { "onFailure --- Throwable:$t --- response:$response" }
                    // A callback from a socket that is no longer current is ignored. closeSocket
                    // and this method set the field before cancelling, so the cancel-induced
                    // failure of the old socket does not trigger a reconnect.
                    if (this@WebSocketService.webSocket !== webSocket) {
                        return
                    }
                    // 打开失败之后重置心跳管理
                    socketHelper!!.restart()
                    // 关闭旧的链接
                    this@WebSocketService.webSocket?.cancel()
                    this@WebSocketService.webSocket?.close(
                        WebSocketStatus.CODE.NORMAL_CLOSE,
                        WebSocketStatus.TIP.NORMAL_CLOSE
                    ) //关闭websocket
                    // Clearing both fields lets onAppResumed see that no connection exists.
                    this@WebSocketService.webSocket = null
                    httpClientBuilder = null
                    // 重连
                    if (retryCount < 10) {
                        // Example: ten failures in a row raise retryCount to 10 and make ten
                        // reconnects. The eleventh failure stops here until onAppResumed resets
                        // the count.
                        retryCount++
                        connectIfLoggedIn()
                    }
                }
            }
        )
    }

    /**
     * 判断是否登录中，登录后才可以打开webSocket链接
     */
    private fun connectIfLoggedIn() {
        // Gates every connect, whether from onCreate, onFailure or onAppResumed.
        if (!Global.accountManager().hasLoggedInAccount()) {
            return
        }
        // Any exception from building the request or the client is printed and swallowed, so
        // onCreate and onFailure keep running.
        try {
            openWebSocket()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 关闭链接
     */
    private fun closeSocket() {
        // Stops the heartbeat first. webSocket!! throws when there is no socket, and
        // closeWebSocket catches that. The field is cleared before cancel so that onFailure
        // ignores this socket.
        socketHelper!!.stop()
        val socket = webSocket!!
        webSocket = null
        httpClientBuilder = null
        socket.cancel()
        socket.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
    }

    /**
     * 注册监听，监听外部关闭 webSocket
     */
    @RxBusSubscribe
    @Keep
    fun closeWebSocket(bean: WebSocketCloseBean) {
        // Called both from the bus and directly from onDestroy. An already-closed socket only
        // produces a logged exception.
        try {
            closeSocket()
        } catch (e: Exception) {
            info { e.toString() }
        }
    }

    /**
     * 注册监听，接收外部发来的发送消息
     */
    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        // The bean is serialized with Gson's default field naming and then sent through
        // sendMessage.
        val gson = Gson()
        val b = gson.toJson(bean)
        sendMessage(b)
    }

    // 自定义网络监听广播类
    class NetworkChangeReceiver(socketHelper: HeartBeatScheduler?) :
        BroadcastReceiver(), AnkoLogger {

        /**
         * Only logs availability. activeNetworkInfo is null with no default network, so the !!
         * throws there and the catch logs the exception.
         */
        override fun onReceive(context: Context, intent: Intent) { //实现onReceive方法
            val connectivityManager = Evernote.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (networkInfo!!.isAvailable) {
                    // 有网络的操作
                    info { "网络可用" }
                } else {
                    info { "网络不可用" }
                }
            } catch (e: Exception) {
                info { e.toString() }
                return
            }
        }
    }

    @Keep
    class SpeechToTextSuccessEvent(val id: String)

    companion object {
        /**
         * The one channel id shared by every message notification.
         */
        private const val MESSAGE_CHANNEL_ID = "websocket_message"
        /**
         * Set in onCreate and cleared in onDestroy. It is null whenever no service is running.
         */
        private var instance: WebSocketService? = null
        /**
         * Replaced on each bindWebSocketService call, or through setServiceConnection.
         */
        private var serviceConnection: WebSocketServiceConnection? = null
        /**
         * bound records whether bindService succeeded; the main screen reads it through isBound().
         */
        private var bound = false
        /**
         * Both counters are process-wide. Each posted badge equals unreadCount + baseBadgeCount.
         */
        private var unreadCount = 0 // 未读消息数量
        private var baseBadgeCount = 0 // 消息数量

        @JvmStatic
        fun getServiceConnection(): WebSocketServiceConnection? = serviceConnection

        @JvmStatic
        fun setServiceConnection(connection: WebSocketServiceConnection?) {
            serviceConnection = connection
        }

        @JvmStatic
        fun isBound(): Boolean = bound

        /** Back in the foreground: a running service whose socket gave up its retries connects again. */
        @JvmStatic
        fun onAppResumed() {
            // Does nothing when no service is running. Only bindWebSocketService starts one.
            val service = instance ?: return
            // The field is null after onFailure gave up or closeSocket ran, or when the earlier
            // connect never got past the login check. A socket ended by onClosed keeps its value
            // and is not reopened here.
            if (service.webSocket == null) {
                // Resetting first gives the new attempt the base 60 s connect timeout and ten
                // fresh retries.
                service.retryCount = 0
                service.connectIfLoggedIn()
            }
        }

        /**
         * 清空消息数量
         */
        @JvmStatic
        fun resetBadgeCounts() {
            // Clears both counts without posting a new badge bean, so listeners keep the last
            // value until the next message.
            unreadCount = 0
            baseBadgeCount = 0
        }

        /**
         * 绑定 WebSocket 服务
         */
        @JvmStatic
        fun bindWebSocketService(context: Context) {
            // Without a logged-in account nothing is bound, and bound keeps its previous value.
            if (!Global.accountManager().hasLoggedInAccount()) {
                return
            }
            serviceConnection = WebSocketServiceConnection()
            val intentSocket = Intent(context, WebSocketService::class.java)
            // bound holds bindService's result. BIND_AUTO_CREATE creates the service, whose
            // onCreate then connects.
            bound = context.bindService(intentSocket, serviceConnection!!, Context.BIND_AUTO_CREATE)
        }
    }
}
