/*
 * Forwards each page console message to the logger at the matching level and skips it when that
 * level is off. Levels other than debug, error and warning are logged as INFO.
 */
package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.ConsoleMessage.MessageLevel
import android.webkit.WebChromeClient
import logging.core.Logger

internal class ConsoleWebChromeClient : WebChromeClient() {
  override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
    val message = cm.message()
    when (cm.messageLevel()) {
      MessageLevel.DEBUG -> if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, message)
      MessageLevel.ERROR -> if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, message)
      MessageLevel.WARNING -> if (Logger.isLoggable(Log.WARN, null)) Logger.log(Log.WARN, null, null, message)
      else -> if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, message)
    }
    // Returning true marks the message as handled by this client.
    return true
  }
}
