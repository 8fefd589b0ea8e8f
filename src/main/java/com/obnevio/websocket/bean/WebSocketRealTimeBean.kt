package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable
import binary.ByteArrayValue

/**
 * WebSocket 实时语音外部接收Bean
 */
@Keep
open class WebSocketRealTimeBean(val byteArray: ByteArrayValue) : Serializable
