/*
 * Once the real-time WebSocket service binds, casts its binder to the local binder and starts a
 * Chinese-language connection tagged as voice-note-app audio.
 */
package com.obnevio.audiotranscribe.controller

import android.content.ComponentName
import android.os.IBinder
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import com.obnevio.websocket.service.WebSocketServiceConnection
import app.transmit.transcribe.constant.AudioType
import app.transmit.transcribe.constant.LanguageType

/**
 * 实时音频服务连接后发起中文实时识别
 */
internal class RecordingServiceConnection : WebSocketServiceConnection() {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Throws ClassCastException if any other binder type arrives.
        val binder = service as RealTimeWebSocketService.LocalBinder
        binder.connect("", LanguageType.ZH.value,AudioType.VOICE_NOTE_APP.value)

    }
}
