package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.ConsoleMessage.MessageLevel
import android.webkit.WebChromeClient
import p.a.b

internal class ConsoleWebChromeClient : WebChromeClient() {
  /**
   * Maps page console levels onto log levels; returning true stops the default console output so
   * each message is logged only once.
   */
  override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
    val message = cm.message()
    when (cm.messageLevel()) {
      MessageLevel.DEBUG -> if (b.a(Log.DEBUG, null)) b.d(Log.DEBUG, null, null, message)
      MessageLevel.ERROR -> if (b.a(Log.ERROR, null)) b.d(Log.ERROR, null, null, message)
      MessageLevel.WARNING -> if (b.a(Log.WARN, null)) b.d(Log.WARN, null, null, message)
      else -> if (b.a(Log.INFO, null)) b.d(Log.INFO, null, null, message)
    }
    return true
  }
}
