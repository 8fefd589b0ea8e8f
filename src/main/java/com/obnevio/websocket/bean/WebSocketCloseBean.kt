package com.obnevio.websocket.bean

import androidx.annotation.Keep

/** Bus event: close the message websocket. */
@Keep
class WebSocketCloseBean
