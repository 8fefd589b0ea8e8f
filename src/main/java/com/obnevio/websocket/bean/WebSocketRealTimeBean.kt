package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable
import okio.ByteString

/**
 * WebSocket 实时语音外部接收Bean
 */
@Keep
open class WebSocketRealTimeBean(val byteArray: ByteString) : Serializable
