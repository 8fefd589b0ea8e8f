/*
 * Defines a stream of connected and disconnected states for connectivity observers.
 */
package com.evernote.android.arch.rx.binding

import io.reactivex.Observable

interface ConnectivityObservable {
    fun observeNetworkState(): Observable<Boolean>
}
