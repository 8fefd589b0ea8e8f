/*
 * Keeps one OkHttp WebSocket open to the active account's service host for real-time speech
 * conversion, and connects it to RxBus in both directions. onCreate registers the service on
 * RxBus, onBind takes bizType and uuidString from the Intent, and LocalBinder.connect stores the
 * query values and opens the socket. From then on, every WebSocketRealTimeBean posted on RxBus is
 * sent as a binary frame. The listener callbacks post connection status, limit notices and parsed
 * transcription beans back onto RxBus. SendMessageOnSubscribe reads the webSocket field and skips
 * sends while it is null, and the destroyed flag stops status posts once onDestroy has begun.
 */
package com.obnevio.websocket.realtimeservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import app.transmit.transcribe.constant.AudioType
import app.transmit.transcribe.constant.BizTypeCode
import app.transmit.transcribe.constant.ProtocolPrefix
import app.transmit.transcribe.constant.ProtocolSuffix
import app.transmit.transcribe.constant.LanguageType
import com.evernote.util.AppLocator
import com.evernote.util.condition.UserAgentInterceptor
import com.google.gson.Gson
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.service.MessageSink
import com.obnevio.websocket.service.WebSocketServiceConnection
import io.reactivex.Observable
import java.util.UUID
import java.util.concurrent.TimeUnit
import logging.core.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject

class RealTimeWebSocketService : Service(), MessageSink {
    /**
     * Goes into the state query parameter; null or empty becomes an empty value.
     */
    private var macId : String? = null
    /**
     * Sent as the biz query parameter and set by connect; bizType, not this field, chooses how
     * messages are handled and which end-frame code is used.
     */
    private var bizParam = AudioType.PEN.value
    private var language = LanguageType.EN.value
    private var token = ""
    private val binder = LocalBinder()
    private var bizType = AudioType.PEN.value
    /**
     * Read from the Intent in onBind; when it is empty, onDestroy puts a random UUID in the end
     * frame instead.
     */
    private var uuidString = ""

    /**
     * Internal so that SendMessageOnSubscribe can send on it. It is null before connecting, after
     * a failure and after onDestroy, and every send is skipped while it is null.
     */
    internal var webSocket: WebSocket? = null
    private var clientBuilder: OkHttpClient.Builder? = null
    /**
     * Adds 3000 ms per attempt to the connect timeout; reset to 0 when the socket closes and after
     * each message that reaches the end of onMessage.
     */
    private var reconnectAttempts = 0

    private var destroyed = false

    inner class LocalBinder : Binder() {
        /**
         * The values must be stored before connectIfLoggedIn reads them. Each call builds a new
         * client and assigns a new socket to webSocket.
         */
        fun connect(macId: String, language: String, bizParams: Int) {
            this@RealTimeWebSocketService.macId = macId
            this@RealTimeWebSocketService.language = language
            bizParam = bizParams
            connectIfLoggedIn()
        }
    }

    /**
     * Does nothing without an active account. Any exception while building the request or client
     * is printed and leaves webSocket as it was; connection errors arrive later in onFailure, not
     * here.
     */
    private fun connectIfLoggedIn() {
        val accountManager = AppLocator.accountManager()
        if (!accountManager.hasActiveAccount()) {
            return
        }
        try {
            val accountManager = AppLocator.accountManager()
            if (!accountManager.hasActiveAccount()) {
                return
            }
            val accountInfo = accountManager.getActiveOrDefaultAccount().info()
            // A null auth token becomes an empty token parameter.
            token = accountInfo.getAuthToken() ?: ""
            val macId = if (TextUtils.isEmpty(this.macId)) "" else this.macId

            val webUrl = "biz=${bizParam}&state=${macId}&lang=${language}&token=${token}"

            val accountManager2 = AppLocator.accountManager()
            val accountInfo2 = accountManager2.getActiveOrDefaultAccount().info()
            val url = "wss://${accountInfo2.getServiceHost()}/third/voice/ws/actualTimeConverterText?"+webUrl
            if (Logger.isLoggable(Log.DEBUG, null)) {
                // Everything from "&token=" on is cut off, and because token is the last
                // parameter, only the token is kept out of the log.
                Logger.log(Log.DEBUG, null, null, "webUrl = ${url.substringBefore("&token=")}")
            }
            val request = Request.Builder().url(url).build()

            clientBuilder = OkHttpClient.Builder()
            val clientWsBuilder=clientBuilder

            // The connect timeout grows with reconnectAttempts: with 2 attempts it is 60000 + 2 *
            // 3000 = 66000 ms. Read and write timeouts stay at 60000 ms.
            val timeOut = 60 * 1000L + reconnectAttempts * 3000

            clientWsBuilder!!.connectTimeout(timeOut, TimeUnit.MILLISECONDS)//设置连接超时
            clientBuilder!!.readTimeout(60 * 1000L, TimeUnit.MILLISECONDS)//设置读取超时
            clientBuilder!!.writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)//设置写入超时

            clientBuilder!!.addInterceptor(UserAgentInterceptor())//用户代理
            val client=clientBuilder!!.build()
            // newWebSocket returns at once and connects in the background; the outcome is reported
            // only through this listener.
            webSocket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onOpen --- ${response}")
                    }
                    // Connected status; subscribers receive a WebSocketConnectStatusBean built
                    // with true.
                    RxBus.getDefault().post(WebSocketConnectStatusBean(true))
                }

                // httpClient的回调方法
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onFailure --- Throwable:${t} --- response:${response}")
                    }
                    // After onDestroy a failure of the closing socket is not reported as a
                    // disconnect.
                    if (!destroyed) {
                        RxBus.getDefault().post(WebSocketConnectStatusBean(false))
                    }
                    // Cancelling and clearing the field makes later sends skip until connect is
                    // called again; nothing in this listener reconnects.
                    this@RealTimeWebSocketService.webSocket?.cancel()
                        this@RealTimeWebSocketService.webSocket = null
                        clientBuilder = null
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onClosing --- ${reason} ---$code")
                    }
                    // With two inequalities joined by OR this condition holds for every bizType,
                    // so the disconnect status is always posted, unless the service was destroyed.
                    if (!destroyed && (bizType != AudioType.AUDIO_TRANSCRIPTION.value || bizType != AudioType.VOICE_NOTE_APP.value)) {
                        RxBus.getDefault().post(WebSocketConnectStatusBean(false))
                    }
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onClosed --- $reason")
                    }
                    // A close resets the timeout growth for the next connect.
                    reconnectAttempts = 0
                    if (!destroyed && (bizType != AudioType.AUDIO_TRANSCRIPTION.value || bizType != AudioType.VOICE_NOTE_APP.value)) {
                        RxBus.getDefault().post(WebSocketConnectStatusBean(false))
                    }
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onMessage --- $text")
                    }
                    // Coded messages are told apart from results by parsing. Text with an integer
                    // code and a string message takes this branch; anything else throws into the
                    // catch, which reads it as a WebSocketReceiveRealTimeBean.
                    try {
                        val obj = JSONObject(text)
                        val code = obj.getInt("code")

                                val msg = obj.getString("message")
                                // Missing data yields an empty string rather than an exception.
                                val data = obj.optString("data")
                                if (Logger.isLoggable(Log.DEBUG, null)) {
                                    Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService code --- ${code} ----${msg}--${data}")
                                }
                                // With PEN, only code 66612 is forwarded, as a TranslateLimitBean.
                                // With VOICE_NOTE_APP, every coded message is posted as a status
                                // bean carrying code, data and message. Any other bizType drops
                                // it. All of these paths return before reconnectAttempts is reset.
                                if (bizType == AudioType.PEN.value) {
                                    // 请求次数上限
                                    if (code == 66612 ) {
                                        RxBus.getDefault().post(TranslateLimitBean(code))
                                        return
                                    }
                                } else if (bizType == AudioType.VOICE_NOTE_APP.value) {
                                    RxBus.getDefault().post(WebSocketConnectStatusBean(code, data, msg))
                                }
                                return

                    } catch (e: Exception) {
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onMessage e...... ${e.message}")
                        }
                        try {
                            // A Gson failure yields null here instead of throwing.
                            var bean = try {
                                Gson().fromJson(text, WebSocketReceiveRealTimeBean::class.java)
                            } catch (ee: Exception) {
                                if (Logger.isLoggable(Log.DEBUG, null)) {
                                    Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onMessage ee = ${ee.message}")
                                }
                                null
                            }
                            if (bean != null) {
                                // A bean with an empty segmentList is dropped. A null list fails
                                // this check, since null is not equal to 0, so that bean is still
                                // posted.
                                if (bean.segmentList?.size == 0) {
                                    if (Logger.isLoggable(Log.DEBUG, null)) {
                                        Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onMessage ...... ")
                                    }
                                    return
                                }
                            }
                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onMessage  post${bean!!.segmentList}")
                            }
                            // Subscribers for WebSocketReceiveRealTimeBean receive the parsed
                            // result.
                            RxBus.getDefault().post(bean)
                        } catch (ee: Exception) {
                            if (Logger.isLoggable(Log.DEBUG, null)) {
                                Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onMessage eee......${ee.message} ")
                            }
                        }
                    }
                    // Reached only when the text was not a coded message and no early return was
                    // taken.
                    reconnectAttempts = 0
                }
            })

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * Unbinding an unknown connection throws and is only logged.
         */
        @JvmStatic
        fun disconnectService(context:Context, conn: WebSocketServiceConnection) {
            try {
                context.unbindService(conn)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService stop e = ${e.message}")
                }
            }
        }
    }

    override fun onDestroy() {
        // Set first so the callbacks that the close below produces do not post a disconnect
        // status.
        destroyed = true
        RxBus.getDefault().unregister(this)
        // The end frame always carries an id: the one from onBind, or a fresh random one.
        val uuid = if (TextUtils.isEmpty(uuidString)) {
            UUID.randomUUID().toString()
        } else {
            uuidString
        }
        // PEN and any unlisted bizType use BIT3_PEN; VOICE_NOTE_APP and AUDIO_TRANSCRIPTION use
        // BIT3_LONG_SPEECH.
        val first = if (bizType == AudioType.PEN.value) {
            BizTypeCode.BIT3_PEN.value
        } else if (bizType == AudioType.VOICE_NOTE_APP.value || bizType == AudioType.AUDIO_TRANSCRIPTION.value) {
            BizTypeCode.BIT3_LONG_SPEECH.value
        } else {
            BizTypeCode.BIT3_PEN.value
        }
        // End frame layout: protocol prefix, the code chosen above, the suffix, then the uuid.
        val bizString = "${ProtocolPrefix.BIT_1_2_YX.value}$first${ProtocolSuffix.BIT4_END.value}" + uuid

        // The array is sized by character count and filled with the UTF-8 bytes. The two lengths
        // agree when every character encodes as one byte, as the characters of a UUID string do.
        val sendBytes = ByteArray(bizString.length)
        System.arraycopy(bizString.toByteArray(Charsets.UTF_8), 0, sendBytes, 0, bizString.toByteArray(Charsets.UTF_8).size)
        val bytesMs = ByteString.of(sendBytes, 0, sendBytes.size)
        // The end frame has to go out before the socket is closed below, because sendMessage
        // skips sending once webSocket is null.
        sendMessage(bytesMs)
        // Close code 1000 is a normal closure. OkHttp transmits frames already queued, including
        // the end frame, before the close frame.
        webSocket?.let {
            it.close(1000, null)
            webSocket = null
            clientBuilder = null
        }
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService onDestroy")
        }
        super.onDestroy()
    }

    /**
     * 接收数据，并发送给服务器
     */
    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketRealTimeBean) {
        try {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "SendRecordingToServerController sendMsgToWebSocketServer")
            }
            sendMessage(bean.byteArray)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService e = ${e.message}" )
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // These are read before the binder is handed out, so they are set before any connect call.
        // Android calls onBind only once for an equal Intent, so later binds reuse these values.
        bizType = intent.getIntExtra("extra_biz_type", AudioType.PEN.value)
        uuidString = intent.getStringExtra("extra_uuid_string") ?: ""
        return binder
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        // Registration enables the @RxBusSubscribe method; onDestroy unregisters it.
        RxBus.getDefault().register(this)
    }

    /**
     * 发送请求
     */
    fun sendMessage(sendMsg: ByteString) {
        // Without a scheduler, the subscription runs on the calling thread, so the frame is handed
        // to the socket, or skipped, before this method returns.
        val sendMsgObservable = Observable.create(SendMessageOnSubscribe(this, sendMsg))
        sendMsgObservable.subscribe(MessageSendObserver())
    }

    // MessageSink interface
    override fun sendMessage(sendMsg: String) {
    }
}
