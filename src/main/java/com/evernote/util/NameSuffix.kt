package com.evernote.util

private val NUMBERED_NAME = Regex("^(.*) \\((\\d+)\\)$")

/**
 * The next free-name candidate after a name clash: "Plan" becomes "Plan (1)", and "Plan (1)"
 * becomes "Plan (2)".
 */
fun String.incrementSuffix(): String {
    val match = NUMBERED_NAME.find(this) ?: return "$this (1)"
    val number = match.groupValues[2].toLongOrNull() ?: return "$this (1)"
    return "${match.groupValues[1]} (${number + 1})"
}
