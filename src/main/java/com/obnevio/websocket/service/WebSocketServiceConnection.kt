package com.obnevio.websocket.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/** Binding to a websocket service; the service runs on its own, so the callbacks do nothing. */
open class WebSocketServiceConnection : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }

    override fun onServiceDisconnected(name: ComponentName) {
    }
}
