package com.obnevio.websocket.bean

import androidx.annotation.Keep

/** Bus event: the user lost a space (type one of the constants below, from the message's custom data). */
@Keep
class WebSocketVelviTraBean {
    var type: Int = 0
    var spaceId: String? = null

    companion object {
        const val REMOVE_MEMBER = 1
        const val DELETE_SPACE = 2
        const val STOP_SHARE_SPACE = 3
    }
}
