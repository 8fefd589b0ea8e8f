/*
 * Holds numeric and string codes, a message, and optional data.
 */
package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
data class CommonResponse(
    val code:Int,
    val commonCode:String,
    val msg:String,
    val data:String=""
)
