package com.evernote.android.camera.camera2

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.evernote.android.camera.CameraSettings

/**
 * Reads the Camera2 hardware level of the device's back camera (else its first camera), so the
 * holder can fall back to the old camera API on LEGACY devices.
 */
class CameraApiDetector(private val context: Context) {

    @Throws(Exception::class)
    fun detect(): CameraSettings.HardwareLevel? {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val ids = manager.cameraIdList
        if (ids.isEmpty()) {
            return null
        }
        val id = ids.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_BACK
        } ?: ids[0]
        return when (manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> CameraSettings.HardwareLevel.LEGACY
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> CameraSettings.HardwareLevel.LIMITED
            else -> CameraSettings.HardwareLevel.FULL
        }
    }
}
