/*
 * A link attached to a mind map node, with its type, address and title.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class RelatedUrl(
    val type: String,
    val url: String,
    val title: String
)
