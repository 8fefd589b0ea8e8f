package com.evernote.ui

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The dialog form of [ObservableFragment]: the presenter is made by [providePresenter] and created
 * with the fragment, the fragment (its view [V], which publishes the UI events [UiEvent]) is
 * attached to it from start to stop, and the presenter is destroyed with the fragment.
 */
abstract class ObservableDialogFragment<State : Any, UiEvent : Any, P : BaseUiPresenter<V>, V : UiEventView<UiEvent>> :
        DialogFragment() {

    /** Set in [onCreate]; reading it earlier throws. */
    lateinit var presenter: P
        private set

    abstract fun providePresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = providePresenter()
        presenter.create()
    }

    override fun onStart() {
        super.onStart()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    override fun onStop() {
        presenter.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }
}
