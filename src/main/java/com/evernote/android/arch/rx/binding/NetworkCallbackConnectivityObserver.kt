/*
 * Reports connectivity as a Boolean stream on API 24 and above by registering a default-network
 * callback per subscription. The stream starts with the active network's connected flag read at
 * subscription, then emits true when the default network becomes available and false when it is
 * lost, dropping repeats. Disposing a subscription unregisters its callback.
 */
package com.evernote.android.arch.rx.binding

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

@TargetApi(24)
class NetworkCallbackConnectivityObserver(context: Context) : ConnectivityObservable {
    private val appContext = context.applicationContext
    override fun observeNetworkState(): Observable<Boolean> {
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return Observable.create(
                NetworkCallbackRegistrar(connectivityManager)
        ).startWith(Observable.fromCallable { connectivityManager.activeNetworkInfo?.isConnected ?: false })
                .distinctUntilChanged()
    }

    private class NetworkCallbackRegistrar(
        private val manager: ConnectivityManager
    ) : ObservableOnSubscribe<Boolean> {
        /**
         * Runs once per subscriber, so each subscriber registers and later removes its own
         * callback.
         */
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            val callback = NetworkCallbackAdapter(emitter)
            // Set before registering so the callback is unregistered whenever the subscriber
            // disposes.
            emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
            manager.registerDefaultNetworkCallback(callback)
        }

        private class NetworkCallbackAdapter(
            private val emitter: ObservableEmitter<Boolean>
        ) : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                emitter.onNext(true)
            }

            override fun onLost(network: Network) {
                emitter.onNext(false)
            }
        }
    }
}
