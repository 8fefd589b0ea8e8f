package com.evernote.note.composer.richtext

import androidx.annotation.Keep

/**
 * Copied rich-text content: its resources, HTML and plain text.
 * Annotated with @Keep so that it is not stripped out by ProGuard.
 **/
@Keep
data class CopyInfo(
    val resources: List<Any>,
    val html: String,
    val plain: String
)
