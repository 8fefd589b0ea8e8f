package com.evernote.android.camera.extended

import android.hardware.camera2.CameraCharacteristics
import com.evernote.android.camera.CameraErrorCodes
import com.evernote.android.camera.CameraException
import com.evernote.android.camera.camera2.Camera2Proxy
import com.evernote.android.camera.camera2.Camera2Settings
import com.evernote.android.camera.testing.CrashableSettings

/**
 * Camera2 settings used while a test wrapper drives the camera: while the wrapper has marked the
 * camera as crashed, applying settings fails like on a crashed camera.
 */
class ExtendedCamera2Settings(session: Camera2Proxy, characteristics: CameraCharacteristics) :
    Camera2Settings(session, characteristics), CrashableSettings {

    // Still null while the super constructor applies the default settings.
    private val crashStateOrNull: CrashableSettings.CrashState? = CrashableSettings.CrashState()

    override val crashState: CrashableSettings.CrashState
        get() = crashStateOrNull!!

    override fun prepareSettings() {
        if (crashStateOrNull?.crashing == true) {
            throw CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_CHANGE_SETTINGS, "Crash all")
        }
        super.prepareSettings()
    }
}
