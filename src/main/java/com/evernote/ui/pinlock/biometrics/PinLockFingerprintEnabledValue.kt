/*
 * Gives biometrics code the pin-lock fingerprint switch by reading the current AppPrefs value on
 * every call.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.AppPrefs as Pref
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferenceInterface

/**
 * 生物识别的开关状态
 */
class PinLockFingerprintEnabledValue internal constructor() : BiometricsPreferenceInterface {
    override fun isPreferenceEnabled(): Boolean {
        return Pref.pinLockFingerprintEnabled.value
    }
}
