/*
 * Receives the result of each send made through RealTimeWebSocketService.sendMessage. onNext fires
 * only when a frame was handed to the socket, and it logs success at debug level; subscription,
 * errors and completion are ignored.
 */
package com.obnevio.websocket.realtimeservice

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import logging.core.Logger

/**
 * 发送一条消息的回调
 */
class MessageSendObserver: Observer<String> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(value: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "RealTimeWebSocketService sendMessageToServer Success")
        }
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
