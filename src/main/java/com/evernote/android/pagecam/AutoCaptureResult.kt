/*
 * Auto-capture state with detected area and flags; DEFAULT means searching, with an empty area.
 */
package com.evernote.android.pagecam

data class AutoCaptureResult(val state: AutoCaptureState, val quad: DocArea, val locateFlags: Int) {

    companion object {
        @JvmField
        val DEFAULT = AutoCaptureResult(AutoCaptureState.SEARCHING, DocArea.EMPTY, 0)
    }
}
