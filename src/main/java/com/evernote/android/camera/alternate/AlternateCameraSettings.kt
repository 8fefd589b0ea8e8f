package com.evernote.android.camera.alternate

import android.hardware.Camera
import com.evernote.android.camera.CameraErrorCodes
import com.evernote.android.camera.CameraException
import com.evernote.android.camera.legacy.LegacyCameraSettings
import com.evernote.android.camera.testing.CrashableSettings

/**
 * Settings of the old camera API used while a test wrapper drives the camera: while the wrapper
 * has marked the camera as crashed, applying settings fails like on a crashed camera.
 */
@Suppress("DEPRECATION")
class AlternateCameraSettings(camera: Camera, cameraInfo: Camera.CameraInfo) :
    LegacyCameraSettings(camera, cameraInfo), CrashableSettings {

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
