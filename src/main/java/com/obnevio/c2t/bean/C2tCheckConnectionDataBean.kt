/*
 * Connection check payload; both fields may be null.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionDataBean(
    val hasConnection: Boolean?,
    val fullName: String?
)
