package com.evernote.common.mvp.view

import io.reactivex.Observable
import net.grandcentrix.thirtyinch.TiPresenter

/**
 * The presenter's lifecycle as a stream: its current state on subscription, then each state it
 * moves to once the presenter's own callback for it has run. The observer is removed on dispose.
 */
fun TiPresenter<*>.viewRelay(): Observable<TiPresenter.State> = Observable.create { emitter ->
    emitter.onNext(state)
    val removable = addLifecycleObserver { newState, hasLifecycleMethodBeenCalled ->
        if (hasLifecycleMethodBeenCalled) {
            emitter.onNext(newState)
        }
    }
    emitter.setCancellable { removable.remove() }
}
