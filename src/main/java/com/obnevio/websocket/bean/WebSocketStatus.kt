package com.obnevio.websocket.bean

/** Close codes and reasons the app sends when it closes a websocket. */
object WebSocketStatus {
    object CODE {
        /** RFC 6455 normal closure. */
        const val NORMAL_CLOSE = 1000
    }

    object TIP {
        const val NORMAL_CLOSE = "normal close"
    }
}
