/*
 * Serves bundled asset files to a WebView for two URL prefixes, routes page console output to the
 * logger, wraps keyboard input when a listener is set, and turns single taps into clicks through a
 * gesture detector. The init block applies the settings and installs both clients, and the request
 * client calls the companion's resolveLocalResponse. ceEventListener must be set before a keyboard
 * connection is created to take effect.
 */
package com.evernote.android.ce.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.evernote.editor.ime.ImeInputConnection
import com.evernote.sync.context.CeEventListener
import com.evernote.ui.util.EnWebView
import com.obnevio.voicenote.R
import app.util.resolveResourceId
import logging.core.Logger

@SuppressLint("SetJavaScriptEnabled")
class CeWebView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : EnWebView(context, attrs, defStyleAttr) {

  companion object {
    // Serves requests for local paths from the bundled "ce/uno/" assets.
    internal fun resolveLocalResponse(view: CeWebView, request: WebResourceRequest): WebResourceResponse? {
      // Returns null for URLs outside both prefixes, for an empty path, or when anything throws,
      // and the client then falls back to default loading.
      return request.url.toString().let { url ->
        val path = when {
          url.startsWith("file:///android_asset/") -> {
            // The fragment is cut before the query, so a remainder of "a.html?v=2#top" becomes
            // "a.html", which is read from "ce/uno/a.html".
            url.removePrefix("file:///android_asset/").substringBefore('#').substringBefore('?')
          }
          url.startsWith("https://notes.example/access_ce_local/") -> {
            url.removePrefix("https://notes.example/access_ce_local/").substringBefore('#').substringBefore('?')
          }
          else -> null
        }

        try {
          if (!path.isNullOrEmpty()) {
            // The MIME type comes from the URL's extension, and the charset is UTF-8 for every
            // type.
            MimeTypeMap.getFileExtensionFromUrl(url)?.let {
              val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
              val assetPath = "ce/uno/$path"
              if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "load local asset resource at path: $assetPath")
              }
              // A missing asset makes open throw, and the catch turns that into null.
              WebResourceResponse(mime, "UTF-8", view.context.assets.open(assetPath))
            }
          } else {
            null
          }
        } catch (e: Throwable) {
          e.printStackTrace()
          Logger.log(Log.ERROR, null, e, null)
          null
        }
      }
    }
  }

  init {
    // This call exists from API 26 on; false keeps the important priority while the view is
    // hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      setRendererPriorityPolicy(RENDERER_PRIORITY_IMPORTANT, false)
    }
    setBackgroundColor(ContextCompat.getColor(context,
        context.resolveResourceId(R.attr.bgPrimary)))
    isVerticalScrollBarEnabled = true
    settings?.apply {
      domStorageEnabled = true
      databaseEnabled = true
    }
    // isInEditMode is true in layout previews, where JavaScript and zoom stay off.
    if (!isInEditMode) {
      settings?.apply {
        javaScriptEnabled = true
        builtInZoomControls = true
        // Allows pinch zoom without the on-screen zoom buttons.
        displayZoomControls = false
      }
    }
    webChromeClient = ConsoleWebChromeClient()
    webViewClient = object : WebViewClient() {
      override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return request?.let { resolveLocalResponse(this@CeWebView, it) } ?: super.shouldInterceptRequest(view, request)
      }
    }
    isFocusable = true
    isFocusableInTouchMode = true
  }

  /** Tells the keyboard in use; with it, keyboard edits go through the input rules. */
  var ceEventListener: CeEventListener? = null

  var versionChecker: WebViewVersionChecker? = null

  /** The page's zoom as the web view last reported it (its client's onScaleChanged). */
  var currentScale = 1f
    private set

  /**
   * Only newScale is kept.
   */
  fun setCurrentScale(oldScale: Float, newScale: Float) {
    currentScale = newScale
  }

  /**
   * Returns null when the WebView gives no connection, the bare connection when no listener is
   * set, and a wrapped one otherwise; the listener is read only here.
   */
  override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
    val connection = super.onCreateInputConnection(outAttrs) ?: return null
    val listener = ceEventListener ?: return connection
    return ImeInputConnection(connection, this, listener)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The detector is null until setOnClickListener runs, and its callbacks return false, so super
    // still handles the events.
    return (gestureDetector?.onTouchEvent(event) ?: false) || super.onTouchEvent(event)
  }

  private var gestureDetector: GestureDetector? = null

  /**
   * Clicks come only through the detector's onSingleTapUp, not through super; a null listener
   * still installs a detector whose taps do nothing.
   */
  override fun setOnClickListener(clickListener: View.OnClickListener?) {
    gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
      override fun onShowPress(e: MotionEvent) {}

      override fun onSingleTapUp(e: MotionEvent): Boolean {
        clickListener?.onClick(this@CeWebView)
        return false
      }

      override fun onDown(e: MotionEvent): Boolean = false

      override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false

      override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = false

      override fun onLongPress(e: MotionEvent) {}
    })
        .apply {
          // Long press detection is off, so onLongPress never fires.
          setIsLongpressEnabled(false)
        }
  }

  /** The note's content fits the view's width (nothing to scroll sideways). */
  fun isContentFitted(): Boolean = computeHorizontalScrollRange() <= width
}
