/*
 * Supplies the fixed lowercase keywords that screenshot path matching uses.
 */
package com.evernote.android.collect.util

private val SCREENSHOT_KEYWORDS = listOf("screenshot", "screen_shot")

fun getScreenshotKeywords(): List<String> {
    return SCREENSHOT_KEYWORDS
}
