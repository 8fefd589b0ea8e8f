/*
 * A WebView for note detail pages that can turn the rendered note into a shareable bitmap and
 * trims the text-selection menu to copy and share. captureNoteBitmap saves the scroll position and
 * scrolls to the top. It then either draws a fixed 2500-pixel strip or asks the page script for
 * the note's bounds, scales them by screen density, draws, crops, and blurs. The result goes to
 * the caller's block, and the scroll is restored. The share menu item drives this capture.
 * needsPanelReport limits the panel-show event to once until setNoteInfo or a share click sets it
 * again.
 */
package com.obnevio.discoveryinxiang.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView

import com.evernote.buildprops.ReleaseProperties
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.pagemanager.EverHubShareTracker
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.voicenote.R
import app.core.ThemeUtil

import org.json.JSONObject

import kotlin.math.min
import kotlin.math.roundToInt

class EverHubDetailWebView : WebView {

    // 截图前的滚动位置，截图后恢复
    private var savedScrollY: Int = 0
    /**
     * Only written by setNoteInfo, which also sets needsPanelReport again.
     */
    private var noteInfo : NoteFeedsItem? = null

    // 是否执行全文截长图, 如果是截图当前页面 false, 如果要截长图执行全文 true
    private var fullPageCapture = false

    /**
     * When true, the next action-mode menu setup sends the panel-show event and clears this flag.
     */
    var needsPanelReport = true

    /**
     * 创建高度为 top + min(height, maxHeight) 的空白图像
     */
    private fun createContentBitmap(top: Int, height: Int, maxHeight: Int): Bitmap {
        // Example: top 100, height 800, maxHeight 3000 gives a width×900 bitmap. A height above
        // maxHeight is clipped, but top is still added.
        return Bitmap.createBitmap(width, min(height, maxHeight) + top, Bitmap.Config.ARGB_8888)
    }

    /**
     * 截当前View图像
     */
    private fun captureBitmap(top:Double, height:Double): Bitmap? {
        // Drops any old drawing cache and enables a fresh one. The cache is disabled again at the
        // end whether or not the capture produced a bitmap.
        destroyDrawingCache()
        isDrawingCacheEnabled = true
        buildDrawingCache(true)
        val topPx = top.roundToInt()
        val heightPx = height.roundToInt()
        var bitmap = ShareBitmapHelper.safeInvoke {
            // maxHeight is contentHeight scaled by density into device pixels, so the bitmap is
            // never taller than the page content plus top.
            createContentBitmap(topPx, heightPx, (contentHeight * resources.displayMetrics.density).roundToInt())
                .also { draw(Canvas(it)) }
        }
        if (bitmap != null) {
            val source: Bitmap = bitmap
            // 去掉顶部 top 区域
            bitmap = ShareBitmapHelper.safeInvoke {
                // Keeps the rows from topPx down, limited to the rows that exist. Example: source
                // height 900, topPx 100, heightPx 800 keeps 800 rows.
                Bitmap.createBitmap(source, 0, topPx, source.width, min(heightPx, source.height - topPx))
            }
        }
        isDrawingCacheEnabled = false
        return bitmap
    }

    fun captureNoteBitmap(block: (Bitmap?)->Unit) {
        // Drawing starts at page top only after this scroll, so the top offset used for cropping
        // lines up with bitmap rows.
        savedScrollY = scrollY
        scrollTo(scrollX, 0)
        // Synchronous path: block runs before this method returns, with a 2500-pixel strip (capped
        // by content height) and the same value passed to addBlur.
        if (fullPageCapture) {
            block(
                captureBitmap(0.0, 2500.0)?.let {
                    with(ShareBitmapHelper) { it.addBlur(context, 2500) }
                }
            )
            scrollTo(scrollX, savedScrollY)
        } else {
            // Asynchronous path: block runs later from the script callback, and the scroll is
            // restored only after block returns.
            val onContentBounds: (Double, Double) -> Unit = { top, height ->
                block(
                    captureBitmap(top, height)?.let {
                        with(ShareBitmapHelper) { it.addBlur(context, height.toInt()) }
                    }
                )
                restoreScrollY()
            }
            evaluateJavascript("javascript:getNoteContentBounding()") { result ->
                // 返回值可能是被引号包裹并转义的 JSON 字符串
                var jsonString = result ?: ""
                // Example: a quoted reply whose inner quotes are written as \" becomes plain
                // {"top":10,"height":200}. Only escaped quotes are unescaped, and a null result is
                // treated as empty text.
                if (jsonString.startsWith("\"") && jsonString.endsWith("\"") && jsonString.length>1) {
                    jsonString = jsonString.substring(1,  jsonString.length-1)
                    jsonString = jsonString.replace("\\\"", "\"")
                }

                val bounds = ShareBitmapHelper.safeInvoke { JSONObject(jsonString) }
                // If parsing yields no object, block receives null and the scroll is still
                // restored.
                if (bounds != null) {
                    val density = resources.displayMetrics.density
                    // Bounds arrive in CSS pixels; at density 3, top 40 and height 600 become 120
                    // and 1800, and addBlur gets 1800.
                    onContentBounds(bounds.optDouble("top", 0.0) * density, bounds.optDouble("height", 0.0) * density)
                } else {
                    block(null)
                    restoreScrollY()
                }
            }
        }
    }

    /**
     * Read by captureNoteBitmap at call time to choose between the fixed strip and the
     * script-measured bounds.
     */
    fun setFullPageCapture(enable: Boolean){
        fullPageCapture = enable
    }

    fun isFullPageCapture() = fullPageCapture

    fun getNoteInfo(): NoteFeedsItem? = noteInfo

    /**
     * Returns to the position saved by the most recent captureNoteBitmap.
     */
    fun restoreScrollY(){
        scrollTo(scrollX, savedScrollY)
    }

    fun setNoteInfo(noteInfo: NoteFeedsItem?){
        this.noteInfo = noteInfo
        needsPanelReport = true
    }


    private class SelectionMenuItemListener(val webView:EverHubDetailWebView, val mode:ActionMode) : MenuItem.OnMenuItemClickListener{
        override fun onMenuItemClick(item: MenuItem): Boolean {
            // Ends the selection before capturing. A null bitmap skips the share. Returning true
            // consumes the click.
            mode.finish()
            webView.captureNoteBitmap {
                it?.let {
                    ShareBitmapHelper.launchShare(webView.context, it)
                }
            }
            webView.needsPanelReport = true
            return true
        }
    }


    private class SelectionFlagMenuItemListener(val webView:EverHubDetailWebView, val mode:ActionMode) : MenuItem.OnMenuItemClickListener{
        override fun onMenuItemClick(item: MenuItem): Boolean {
            // Only logs the entry. Returning false leaves the click unconsumed, so the default
            // copy handling still runs.
            EverHubShareTracker.trackFlagEntrance("share_article_select_panel")
            return false
        }
    }

    constructor(context: Context) : this(context, null)
    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Lets draw() in captureBitmap render content beyond the visible area.
        enableSlowWholeDocumentDraw()
        settings?.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            // On Android Q and above, dark rendering is forced on under the app's dark theme and
            // otherwise left to automatic mode.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                setForceDarkAllowed(true)
                forceDark = if (ThemeUtil.isDarkTheme()){
                    WebSettings.FORCE_DARK_ON
                } else {
                    WebSettings.FORCE_DARK_AUTO
                }
            }
            settings.mixedContentMode= WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // The user agent is the platform default followed by a fixed marker and the build
            // revision from ReleaseProperties.
            if (context != null) {
                userAgentString =
                    WebSettings.getDefaultUserAgent(context) + " YXBJ Android New/" + ReleaseProperties.getInstance(
                        context
                    )
                        .getInfoValue(ReleaseProperties.InfoKey.REVISION)
            }
        }
    }


    /**
     * Both overloads pass their result through setupMenuItems, so the menu is trimmed whichever
     * one the system calls.
     */
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return super.startActionMode(callback, type).also {
            setupMenuItems(it)
        }
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        return super.startActionMode(callback).also {
            setupMenuItems(it)
        }
    }

    private fun setupMenuItems(mode: ActionMode?) {
        if (mode==null) return
        // The show event is sent once per arming of needsPanelReport, not once per selection.
        if (needsPanelReport){
            EverHubShareTracker.trackShitangShare("share_article_select_panelshow")
            needsPanelReport = false
        }
        mode.menu?.apply {
            (0 until size()).forEach {
                getItem(it)?.apply {
                    val shareMenu = isMenuItemNamed("share")
                    val copyMenu = isMenuItemNamed("copy")
                    // Every item whose title does not match share or copy is hidden.
                    isVisible = copyMenu || shareMenu
                    if (shareMenu){
                        setOnMenuItemClickListener(SelectionMenuItemListener(this@EverHubDetailWebView, mode))
                    } else if (copyMenu){
                        setOnMenuItemClickListener(SelectionFlagMenuItemListener(this@EverHubDetailWebView, mode))
                    }
                }
            }
        }
    }


    private fun MenuItem.isMenuItemNamed(name:String) : Boolean{
        // Compares the title with the framework's string of that name. If that lookup throws, it
        // falls back to the app's own string: copy for "copy", share for any other name.
        return title.toString() == try {
            resources.getString(Resources.getSystem().getIdentifier(name, "string", "android"))
        }catch (exp: java.lang.Exception){
            if (name=="copy"){
                resources.getString(R.string.ever_hub_copy)
            } else {
                resources.getString(R.string.ever_hub_share)
            }
        }
    }

    companion object {
        /** A blank bitmap for a capture from top down, at most maxHeight tall (WebViewCapture). */
        @JvmStatic
        internal fun createFullBitmap(view: EverHubDetailWebView, top: Int, height: Int, maxHeight: Int): Bitmap =
            view.createContentBitmap(top, height, maxHeight)
    }
}
