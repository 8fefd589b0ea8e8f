package com.evernote.android.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Moves an ObservableViewModel along with the lifecycle that it observes: created, started and
 * stopped with its owner.
 */
class ObservableViewModelInstructor(private val viewModel: ObservableViewModel<*, *>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() = viewModel.create()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() = viewModel.start()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() = viewModel.stop()
}
