package com.obnevio.websocket.bean

import androidx.annotation.Keep

/** Bus event: the number the message badge shows. */
@Keep
class WebSocketBadgeBean {
    var badgeCount: Int = 0
}
