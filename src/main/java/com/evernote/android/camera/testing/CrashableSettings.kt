package com.evernote.android.camera.testing

/**
 * Settings that a test camera can make fail: while [CrashState.crashing] is set, the settings
 * are to act as a crashed camera's.
 */
interface CrashableSettings {

    val crashState: CrashState

    class CrashState {
        @Volatile
        var crashing: Boolean = false
    }
}
