/*
 * Holds a version string and its major number; majors of 46 and up, or 0 as in EMPTY, count as
 * supported.
 */
package com.evernote.android.ce.webview

data class WebViewVersion(val version: String, val majorVersion: Int) {
  companion object {
    val EMPTY = WebViewVersion("", 0)
  }

  val isSupportedVersion: Boolean
    get() = majorVersion >= 46 || majorVersion == 0
}
