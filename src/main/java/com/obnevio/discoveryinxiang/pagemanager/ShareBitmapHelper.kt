/*
 * Builds bitmaps for sharing and passes them between screens. It can capture one view, or a range
 * of RecyclerView rows stacked into one image, and can lay a 150-pixel strip from ic_bg_blur over
 * the bottom. launchShare opens a share panel with compressed copies of the picture. addBitmap
 * puts a binder holder into an Intent and getBitmap unwraps it, so the bundle carries a binder
 * rather than the pixels. A small loading or finished dialog is kept in one shared field, set by
 * showLoadingDialog and cleared by dismissLoadingDialog; capture, blur and read failures are
 * logged and give null.
 */
package com.obnevio.discoveryinxiang.pagemanager

import com.obnevio.discoveryinxiang.everHubShareLogw
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DeviceHelper
import com.microsoft.appcenter.utils.HandlerUtils
import app.transmit.BitmapTransmitService
import com.obnevio.voicenote.R

object ShareBitmapHelper {

    /**
     * Only the dialog shown last is kept here, so a second showLoadingDialog call makes the
     * earlier dialog unreachable by dismissLoadingDialog.
     */
    private  var currentDialog: Dialog? = null

    /**
     * put bitmap into the intent extras through a binder
     */
    fun Intent.addBitmap(bitmap: Bitmap?) {
        // A null bitmap leaves the intent unchanged.
        bitmap?.let {
            val bundle = Bundle().apply {
                // The key must stay the same as the one getBitmap checks for.
                putBinder(
                    "binder_bitmap",
                    BinderBitmapHolder(bitmap)
                )
            }
            putExtras(bundle)
        }
    }


    /**
     * show loading dialog
     */
    fun showLoadingDialog(
        activity: Activity?,
        @StringRes textId: Int,
        isLoading: Boolean = false,
        callback: ((Activity) -> Unit)? = null
    ) {
        activity?.run {
            // A finishing activity gets no dialog and no callback.
            if (!activity.isFinishing) {
                val dialog = Dialog(activity)
                val view = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val loadingView: View =
                    view.inflate(R.layout.dialog_ever_hub_loading, null)
                loadingView.run {
                    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Android requires requestWindowFeature before setContentView, so this order
                    // must be kept.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(loadingView,)
                    val window = dialog.window
                    if (window != null) {
                        // Set after setContentView so the window wraps the inflated layout and
                        // sits centred.
                        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        window.setGravity(Gravity.CENTER)
                    }
                    val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
                    // isLoading true shows the spinner; false shows the finish icon instead.
                    progressBar?.isVisible = isLoading
                    val ivFinish = findViewById<ImageView>(R.id.iv_finish)
                    ivFinish?.isVisible = !isLoading
                    val title = findViewById<TextView>(R.id.tv_loading_text)
                    title?.run {
                        setText(textId)
                    }
                    currentDialog = dialog
                    dialog.show()
                    // In finished mode the dialog closes itself after 1000 ms and then hands the
                    // activity to the callback. In loading mode the caller must call
                    // dismissLoadingDialog.
                    if (!isLoading) {
                        HandlerUtils.getMainHandler().postDelayed({
                            dismissLoadingDialog()
                            callback?.invoke(activity)
                        }, 1000)
                    }
                }
            }
        }
    }


    /**
     * try to dismiss loading dialog if it exits .
     */
    fun dismissLoadingDialog() {
        // Safe to call when no dialog is showing, because of the null check.
        currentDialog?.dismiss()
        currentDialog = null
    }


    /**
     * read bitmap from intent extras, passed through a binder
     */
    fun Intent.getBitmap(): Bitmap? {
        return  safeInvoke{
            // Only a binder stored by addBitmap under the same key is read; a missing key gives
            // null, and any exception is logged by safeInvoke and also gives null.
            if( extras != null &&  extras!!.containsKey("binder_bitmap") ) {
                val binder = this.extras ?.getBinder("binder_bitmap")
                // In the same process, AIDL's asInterface returns the local stub itself, so
                // fetchBitmap hands back the very Bitmap held by BinderBitmapHolder.
                BitmapTransmitService.Stub.asInterface(binder).fetchBitmap()
            } else {
                null
            }
        }
    }

    /**
     * capture RecyclerView items from firstPosition to lastPosition, optionally adding a blur bottom
     */
    fun RecyclerView.captureRecyclerView(
        firstPosition: Int, lastPosition: Int,
        addBlur: Boolean
    ): Bitmap? {
        var bitmap: Bitmap? = null
        runCatching {
            val adapter = this.adapter
            var bitmapHeight = 0
            adapter?.let {
                val paint = Paint()
                val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
                // cache size: 1/8 of the max memory in KB
                val cacheSize = maxMemory / 8
                val bitmaps = LruCache<String, Bitmap>(cacheSize)

                // When firstPosition is greater than lastPosition, bitmapHeight stays 0,
                // createBitmap throws for a zero height, and the failure path returns null.
                if (firstPosition <= lastPosition) {
                    for (i in firstPosition..lastPosition) {
                        // Each row is created and bound fresh rather than taken from the visible
                        // children, so rows scrolled off screen can be captured as well.
                        val holder = adapter.createViewHolder(this,
                            adapter.getItemViewType(i))
                        adapter.onBindViewHolder(holder, i)
                        // The width is fixed to the list's width and the height is left free, so
                        // each row takes its natural height. Rows of 120 and 80 px give
                        // bitmapHeight 200.
                        holder.itemView.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                this.width,
                                View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                0,
                                View.MeasureSpec.UNSPECIFIED
                            )
                        )
                        holder.itemView.layout(
                            0, 0, holder.itemView.measuredWidth,
                            holder.itemView.measuredHeight
                        )
                        holder.itemView.isDrawingCacheEnabled = true
                        holder.itemView.buildDrawingCache()
                        // Items whose drawing cache is null are never stored, and the draw loop
                        // skips them.
                        holder.itemView.drawingCache?.let { bitmaps.put(i.toString(), it) }
                        bitmapHeight += holder.itemView.measuredHeight
                    }
                }
                bitmap = Bitmap.createBitmap(
                    this.measuredWidth,
                    bitmapHeight,
                    Bitmap.Config.ARGB_8888
                )
                bitmap?.let {
                    val bigCanvas = Canvas(it)
                    val lBackground: Drawable? = this.background
                    // Only a plain colour background is painted; any other background leaves the
                    // canvas transparent under the rows.
                    if (lBackground is ColorDrawable) {
                        val lColor: Int = lBackground.color
                        bigCanvas.drawColor(lColor)
                    }
                    var iHeight = 0
                    if (firstPosition <= lastPosition) {
                        // Rows are stacked at a running offset: with heights 120 and 80, the
                        // second row is drawn at y = 120.
                        for (i in firstPosition..lastPosition) {
                            val bitmap = bitmaps[i.toString()] ?: continue
                            bigCanvas.drawBitmap(bitmap, 0f, iHeight.toFloat(), paint)
                            iHeight += bitmap.height
                            bitmap.recycle()
                        }
                    }
                }
            }

        }.onFailure {
            it.everHubShareLogw("captureRecyclerView error")
            bitmap = null
        }
        // The blur height passed is the capture's own height, so the strip covers its last 150 px.
        return if (addBlur && bitmap != null) {
            bitmap?.let {
                it.addBlur(context, it.height)
            }
        } else {
            bitmap
        }
    }


    /**
     * capture a view as bitmap
     */
    fun View.getCaptureBitmap(): Bitmap? {
        return kotlin.runCatching {
            var viewHeight = this.measuredHeight
            // if view is super ScrollView  or nestedscrollview ,get all scroll view total height
            if (this is ScrollView || this is NestedScrollView) {
                val layout = this as FrameLayout
                val childCount = layout.childCount
                viewHeight = 0
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    viewHeight += child.height
                }
            }
            // RGB_565 has no alpha channel, so transparent areas come out opaque.
            val bitmap = Bitmap.createBitmap(
                this.measuredWidth,
                viewHeight,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bitmap)
            this.draw(canvas)
            bitmap
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()

    }

    fun captureViewBitmap(view: View): Bitmap? = view.getCaptureBitmap()

    /**
     * Opens the share panel for a picture, such as a capture of a note; only a screen can show it.
     */
    fun launchShare(context: Context, bitmap: Bitmap) {
        // A non-activity context returns without sharing.
        val activity = context as? Activity ?: return
        val info = ShareInfo().apply {
            msgType = ShareInfo.MSG_TYPE_IMG
            setBmp(DeviceHelper.compressBitmap(bitmap, 300 * 1024))
            thumbData = DeviceHelper.compressToBytes(bitmap, 300 * 1024)
        }
        ShareDialogFragment.show(activity, info, null, intArrayOf(), 0, true, "")
    }

    /**
     * add blur bottom bg bitmap
     */
    fun Bitmap.addBlur(context: Context, viewHeight: Int): Bitmap? {
        return runCatching {
            // The canvas is viewHeight tall, and the source is drawn at its top; if viewHeight is
            // less than the source height, the rest is cut off.
            val bottomViewBitmap = Bitmap.createBitmap(
                this.width, viewHeight, Bitmap.Config.ARGB_8888
            )
            val bigCanvas = Canvas(bottomViewBitmap)
            bigCanvas.drawBitmap(this, 0f, 0f, null)
            val viewWidth = this.width
            // The strip is 150 px tall and drawn at viewHeight - 150; for a height of 1000 it
            // starts at y = 850.
            val newBitmap = Bitmap.createBitmap(viewWidth, 150, Bitmap.Config.ARGB_8888)
            val drawableTop = ContextCompat.getDrawable(context, R.drawable.ic_bg_blur)
            drawableTop?.let {
                it.setBounds(0, 0, viewWidth, 150)
                val topCanvas = Canvas(newBitmap)
                it.draw(topCanvas)
            }
            bigCanvas.drawBitmap(newBitmap, 0f, (viewHeight - 150).toFloat(), null)
            bigCanvas.save()
            bigCanvas.restore()
            bottomViewBitmap
        }.onFailure {
            it.everHubShareLogw("addBlur error")
        }.getOrNull()
    }

    fun TextView.setFollowNum(follow: Int?) {
        // null shows "0", 100000 and above show "99999+", and anything else is shown as is,
        // negatives included. So 99999 shows "99999" and 100000 shows "99999+".
        val followNum = when (follow) {
            null -> "0"
            in 100000..Int.MAX_VALUE -> "99999+"
            else -> follow.toString()
        }
        setText(followNum)
    }

    /**
     * A null result means either the block returned null or it threw; an exception is logged, not
     * rethrown.
     */
    fun <T> safeInvoke(block: () -> T?): T? {
        return runCatching {
            block.invoke()
        }.onFailure {
            it.everHubShareLogw("safeInvoke error ")
        }.getOrNull()
    }


    /**
     * Keeps a reference to the bitmap for as long as the binder is held, and returns that same
     * bitmap to any caller of fetchBitmap.
     */
    private class BinderBitmapHolder(private val bitmap: Bitmap) :
        BitmapTransmitService.Stub() {
        override fun fetchBitmap(): Bitmap {
            return bitmap
        }
    }


}
