/*
 * Turns SharedPreferences change callbacks into an RxJava Observable of ChangeEvent values.
 */
package com.evernote.settings

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposables

/**
 * Allows subscribing for Preferences events.
 */
class PreferencesObserver(
    private val preferences: SharedPreferences,
) {

    fun observe(): Observable<ChangeEvent> {
        // Each subscriber registers its own listener, and disposing the subscription unregisters
        // it, so a listener lives exactly as long as its subscription.
        return Observable.create(ObservableOnSubscribe<ChangeEvent> { emitter ->
            val listener = PreferenceChangeListener(emitter)
            preferences.registerOnSharedPreferenceChangeListener(listener)
            emitter.setDisposable(Disposables.fromRunnable {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            })
        })
    }

    data class ChangeEvent(
        val preferences: SharedPreferences,
        val key: String,
    )
}
