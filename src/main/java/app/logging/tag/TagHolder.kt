@file:JvmName("TagHolder")

package app.logging.tag

/**
 * Global mutable tag; empty until set and after resetTag.
 */
var tag: String = ""

fun resetTag() {
    tag = ""
}
