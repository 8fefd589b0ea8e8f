package com.obnevio.websocket.bean

import androidx.annotation.Keep

/** Bus event: a message was stored, so the message list is no longer empty. */
@Keep
class WebSocketNotificationEmptyBean
