/*
 * Base view model that exposes a state stream and takes UI events, driving both with its own
 * lifecycle kept in a relay: INITIALIZED, CREATED, STARTED, back to CREATED on stop, and DESTROYED
 * when cleared. start, stop and onCleared first pass through any missed earlier states, so callers
 * may skip create. Subclasses push states with subscribeUntilDestroyed and read events(); both
 * streams end once DESTROYED is reached.
 */
package com.evernote.android.arch.mvvm

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class ObservableViewModel<State : Any, UiEvent : Any> : ViewModel(), Consumer<UiEvent> {
    private val stateRelay = BehaviorRelay.create<State>()
    private val eventRelay = PublishRelay.create<UiEvent>()
    private val lifecycleRelay = BehaviorRelay.createDefault(Lifecycle.State.INITIALIZED)

    @MainThread
    fun create() {
        if (currentLifecycleState == Lifecycle.State.INITIALIZED) {
            lifecycleRelay.accept(Lifecycle.State.CREATED)
            onCreated()
        }
    }

    final override fun accept(event: UiEvent) = eventRelay.accept(event)
    fun states(): Observable<State> {
        return if (currentLifecycleState == Lifecycle.State.DESTROYED) {
            // After destruction a new subscriber gets only the last state, or completes at once if
            // no state was ever pushed.
            stateRelay.value?.let { Observable.just(it) } ?: Observable.empty()
        } else {
            // A new subscriber first gets the latest state the relay holds; equal consecutive
            // states are dropped.
            stateRelay.takeUntilDestroyed().distinctUntilChanged()
        }
    }

    @MainThread
    fun start() {
        if (currentLifecycleState == Lifecycle.State.INITIALIZED) {
            create()
        }

        if (currentLifecycleState == Lifecycle.State.CREATED) {
            lifecycleRelay.accept(Lifecycle.State.STARTED)
        }
    }

    @MainThread
    fun stop() {
        if (currentLifecycleState == Lifecycle.State.INITIALIZED) {
            create()
        }

        if (currentLifecycleState == Lifecycle.State.STARTED) {
            lifecycleRelay.accept(Lifecycle.State.CREATED)
        }
    }

    @MainThread
    protected open fun onCreated() { }

    @SuppressLint("CheckResult")
    protected fun Observable<State>.subscribeUntilDestroyed() {
        takeUntilDestroyed().subscribe(stateRelay)
    }

    protected fun <T> Observable<T>.takeUntilDestroyed(): Observable<T> {
        return takeUntil(lifecycleRelay.filter { it == Lifecycle.State.DESTROYED })
    }

    protected fun events(): Observable<UiEvent> = eventRelay.takeUntilDestroyed()
    /**
     * Walks the lifecycle forward so DESTROYED is reached from any state: INITIALIZED goes through
     * create, STARTED through stop, then CREATED becomes DESTROYED, which ends every
     * takeUntilDestroyed stream.
     */
    final override fun onCleared() {
        if (currentLifecycleState == Lifecycle.State.INITIALIZED) {
            create()
        }

        if (currentLifecycleState == Lifecycle.State.STARTED) {
            stop()
        }

        if (currentLifecycleState == Lifecycle.State.CREATED) {
            lifecycleRelay.accept(Lifecycle.State.DESTROYED)
        }
    }

    private val currentLifecycleState get() = lifecycleRelay.value!!
}
