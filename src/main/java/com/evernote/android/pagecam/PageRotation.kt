/*
 * Maps page rotations and flips to integer codes.
 */
package com.evernote.android.pagecam

enum class PageRotation(val value: Int) {
    NOP(0),
    ROTATE_CCW(90),
    ROTATE_UD(180),
    ROTATE_CW(270),
    FLIP_VERT(-1),
    FLIP_HORZ(-2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): PageRotation {
            var rot = values().firstOrNull { it.value == value }
            if (rot == null && -90 == value) {
                rot = ROTATE_CW
            } else if (rot == null) {
                rot = NOP
            }
            return rot
        }
    }
}
