/*
 * Wraps one CommonResponse; @Keep preserves it under code shrinking.
 */
package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslate(
    val commonResponse: CommonResponse
)
