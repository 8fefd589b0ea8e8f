package com.obnevio.websocket.service

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Sends one text message over the service's socket, as SendMessageOnSubscribe does for the
 * real-time service: only while a socket exists, completing either way.
 */
class SendMessageEmitter(
    private val service: WebSocketService,
    private val message: String
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val socket = service.webSocket
        if (socket != null) {
            socket.send(message)
            emitter.onNext(message)
        }
        emitter.onComplete()
    }
}
