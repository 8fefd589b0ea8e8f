/*
 * A serializable holder for the single status code of a translate-limit message.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TranslateLimitBean(
        val code: Int
) : Serializable
