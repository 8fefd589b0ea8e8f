package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.reactivex.Observable

/** Broadcasts as a stream: each subscription registers a receiver for the filter and unregisters it on dispose. */
object RxBroadcastReceiver {

    @JvmStatic
    fun create(context: Context, intentFilter: IntentFilter): Observable<Intent> = Observable.create { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                emitter.onNext(intent)
            }
        }
        context.registerReceiver(receiver, intentFilter)
        emitter.setCancellable { context.unregisterReceiver(receiver) }
    }
}
