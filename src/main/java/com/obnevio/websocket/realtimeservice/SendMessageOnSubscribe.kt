/*
 * Runs on the subscribing thread. It sends the frame only if the service still holds a socket and
 * then emits one string; in every case it completes, so a skipped send produces only onComplete.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okio.ByteString

/**
 * 发送一条消息的消息主体
 */
class SendMessageOnSubscribe(private val service: RealTimeWebSocketService,private val sendMsg: ByteString): ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        //因为onDestroy设置了null
       if(service.webSocket!=null){
           service.webSocket!!.send(sendMsg)
           emitter.onNext("sendMsgToServerObservable Start: $sendMsg")
       }
        emitter.onComplete()
    }
}
