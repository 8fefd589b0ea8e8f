/*
 * A tree node of a mind map, naming its parent by id, with optional children.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class Node(
    val id: String,
    val name: String,
    val parent: String? = null,
    val relatedUrl: RelatedUrl? = null,
    val children: MutableList<Node>? = null
)
