/*
 * Carries a WebSocket connection status. The shorter constructors set the flag to false, or set
 * the code to -1 and both strings to empty.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * WebSocket 状态接收Bean
 */
@Keep
data class WebSocketConnectStatusBean(
        val code: Int,
        val data: String,
        val message: String,
        var status: Boolean
) : Serializable {
    constructor(
            code: Int,
            data: String,
            message: String
    ) : this(code, data, message, false)

    constructor(status: Boolean) : this(-1,"", "", status)
}
