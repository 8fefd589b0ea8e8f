/*
 * Finds the WebView version once. It reads the Chrome tag from a fresh WebView's user agent, falls
 * back to the WebView package's versionName, and parses the major number. The result is cached for
 * every later subscriber.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Takes care of fetching WebView version from PackageInfo or UserAgent
 */
class WebViewVersionChecker(
  private val context: Context,
  private val webViewCreator: WebViewCreator,
  private val mainThreadScheduler: Scheduler
) {
  companion object {
    private object VersionNameMapper : Function<PackageInfo, String> {
      override fun apply(info: PackageInfo) = info.versionName
    }
  }

  private fun fetchWebViewPackageInfo(): PackageInfo? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      WebView.getCurrentWebViewPackage()
    } else {
      // Below API 26 a fixed package name is looked up; if that package is missing, getPackageInfo
      // throws and the version ends as EMPTY.
      context.packageManager.getPackageInfo("com.google.android.webview", 0)
    }
  }

  private val lazyVersion = lazy {
    val packageVersionSingle = Maybe.fromCallable<PackageInfo> {
      fetchWebViewPackageInfo()
    }
        .map(VersionNameMapper)
        .toSingle()

    webViewCreator.createWebView()
        .observeOn(mainThreadScheduler)
        .map {
          val userAgent = it.settings.userAgentString
          val chromeTagIndex = userAgent.indexOf("Chrome/")
          if (chromeTagIndex >= 0) {
            // The offset 7 skips "Chrome/", so "... Chrome/120.0.1 Mobile" yields "120.0.1"; any
            // throw here switches to the package path.
            val start = chromeTagIndex + 7
            userAgent.substring(start, userAgent.indexOf(" ", start))
          } else {
            throw IllegalArgumentException("Couldn't parse user agent: $userAgent")
          }
        }
        .onErrorResumeNext(packageVersionSingle)
        .map {
          val majorVersion = if (it.contains(".")) {
            // The major number is the text before the first dot, so "120.0.1" gives 120; a
            // non-numeric string throws.
            it.substring(0, it.indexOf(".")).toInt()
          } else {
            it.toInt()
          }
          WebViewVersion(it, majorVersion)
        }
        .onErrorReturnItem(WebViewVersion.EMPTY)
        .cache()
  }

  fun getVersionSingle(): Single<WebViewVersion> {
    return lazyVersion.value
  }
}
