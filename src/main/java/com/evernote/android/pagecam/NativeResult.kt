package com.evernote.android.pagecam

enum class NativeResult(val value: Int) {

    OKAY(0),

    ERROR(-1),

    BAD_IMAGE(-2),

    NOT_ENOUGH_MEMORY(-3);

    companion object {

        /**
         * Get a [NativeResult] by the result code.
         * @param code The result code associated with the given status.
         * @return The [NativeResult] that corresponds to this result code. If not found, returns
         * [NativeResult.ERROR].
         */
        @JvmStatic
        fun fromInt(code: Int): NativeResult {
            // Any unknown code, including positive values, maps to ERROR, so callers can't tell it
            // apart from -1.
            return when (code) {
                OKAY.value -> OKAY
                ERROR.value -> ERROR
                BAD_IMAGE.value -> BAD_IMAGE
                NOT_ENOUGH_MEMORY.value -> NOT_ENOUGH_MEMORY
                else -> ERROR
            }
        }
    }
}
