/*
 * Reports whether the device is connected as a Boolean stream built from connectivity broadcasts.
 * Each subscription first reads the active network, then maps each CONNECTIVITY_ACTION intent to
 * the connected flag of the network it describes, and drops repeats.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.net.ConnectivityManagerCompat
import io.reactivex.Observable
import io.reactivex.functions.Function

class BroadcastConnectivityObserver(
    context: Context
) : ConnectivityObservable {
    private val appContext = context.applicationContext

    override fun observeNetworkState(): Observable<Boolean> {
        val connectivityManager = appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        return RxBroadcastReceiver.create(appContext, intentFilter)
                .map(NetworkInfoMapper(connectivityManager))
                .startWith(Observable.fromCallable { connectivityManager.activeNetworkInfo?.isConnected ?: false })
                .distinctUntilChanged()
    }

    private class NetworkInfoMapper(
        private val manager: ConnectivityManager
    ) : Function<Intent, Boolean> {
        override fun apply(intent: Intent): Boolean {
            val networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(manager, intent)
            // A broadcast with no network info counts as disconnected.
            return networkInfo?.isConnected ?: false
        }
    }
}
