/*
 * Pairs an Int bizType with bytes; equality compares array identity.
 */
package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
data class AudioData(
    val bizType: Int,
    val byteArray: ByteArray
)
