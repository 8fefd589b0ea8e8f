package com.evernote.settings

import android.content.SharedPreferences
import io.reactivex.ObservableEmitter

internal class PreferenceChangeListener(
    private val emitter: ObservableEmitter<PreferencesObserver.ChangeEvent>,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Forwards every change as an event. The emitter is never completed, so the stream ends only
     * when it is disposed.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
        emitter.onNext(PreferencesObserver.ChangeEvent(preferences, key))
    }
}
