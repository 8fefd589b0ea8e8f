/*
 * Returns a new MainPresenter for any requested class that MainPresenter is assignable to, and
 * throws IllegalArgumentException naming any other class.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the MainPresenter that MainActivity asks ViewModelProviders for.
 */
class MainPresenterFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MainPresenter::class.java)) {
            return MainPresenter() as T
        }
        throw IllegalArgumentException("Unknown view model: " + modelClass.name)
    }
}
