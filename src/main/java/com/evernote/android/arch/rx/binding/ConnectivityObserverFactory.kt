/*
 * Supplies a ConnectivityObservable for dependency injection, picking the network-callback
 * observer on API 24 (N) and above and the broadcast-based observer below it.
 */
package com.evernote.android.arch.rx.binding

import android.content.Context
import android.os.Build
import dagger.internal.Factory
import javax.inject.Provider

class ConnectivityObserverFactory(
    private val context: Provider<Context>
) : Factory<ConnectivityObservable> {
    override fun get(): ConnectivityObservable {
        val appContext = context.get()
        val observer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetworkCallbackConnectivityObserver(appContext)
        } else {
            BroadcastConnectivityObserver(appContext)
        }
        // Applies the same non-null check injection uses for provided values.
        dagger.internal.Preconditions.checkNotNull(observer, "Cannot return null from a non-@Nullable @Provides method")
        return observer
    }
}
