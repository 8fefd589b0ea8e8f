package com.obnevio.websocket.service

/** Where text messages for the websocket server go (the service that holds the socket). */
interface MessageSink {
    fun sendMessage(sendMsg: String)
}
