package com.evernote.android.ui.pinlock.biometrics

/** Whether the user turned fingerprint unlock on. */
interface BiometricsPreferenceInterface {
    fun isPreferenceEnabled(): Boolean
}
