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
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // clear() reports a null key (API 30+); earlier versions made no call for it.
        emitter.onNext(PreferencesObserver.ChangeEvent(preferences, key ?: return))
    }
}
