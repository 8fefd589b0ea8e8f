/*
 * Shows a horizontal row of share channel items inflated from a layout, and makes this view the
 * click listener of each child. A click maps the view id to a share type, a tracking action id and
 * a text tag. It then asks the host's shareBlock for ShareInfo and, if one comes back, passes it
 * to ShareManager. Item widths are recomputed on creation and on configuration change so about 5.4
 * items span the screen, each widened to fit its text. addSaveToAlbumButton inserts an extra item
 * that builds a bitmap through a supplied function and writes it to the media store.
 */
package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.share.channel.ShareType
import com.evernote.share.model.ShareInfo
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.voicenote.R
import com.evernote.util.CommonUtils
import share.dispatch.ShareManager
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class ScrollShareView : HorizontalScrollView, View.OnClickListener {
    /**
     * Set by updateShareItemWidths in the constructor, before addSaveToAlbumButton can read it.
     */
    private var resetWidth by Delegates.notNull<Int>()

    /**
     * Returning null from this cancels the share for that click.
     */
    var shareBlock: ((type: ShareType, actionId: String?, text: String?) -> ShareInfo?)? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.scroll_share, this, true)
        updateShareItemWidths()
        findViewById<LinearLayout>(R.id.ll_share).run {
            var i = 0
            while (i < childCount) {
                // Every child gets the listener, but only the five channel ids lead to a share.
                findViewById<LinearLayout>(R.id.ll_share)!!.getChildAt(i).setOnClickListener(this@ScrollShareView)
                i++
            }
        }
    }

    override fun onClick(view: View?) {
        // Ids not matched below leave shareType null, so nothing is shared.
        var shareType: ShareType? = null
        var actionId: String? = null
        var text: String? = null

        when (view?.id) {
            R.id.tv_share_wechat -> {
                shareType = ShareType.WECHAT
                actionId = "click_share_wechat"
                text = "weixin"
            }
            R.id.tv_share_moment -> {
                shareType = ShareType.MOMENTS
                actionId = "click_share_moment"
                text = "pengyouquan"
            }
            R.id.tv_share_qq -> {
                shareType = ShareType.QQ
                actionId = "click_share_qq"
                text = "qq"
            }
            R.id.tv_share_qzone -> {
                shareType = ShareType.QZONE
                actionId = "click_share_qzone"
                text = "qzone"
            }
            R.id.tv_share_weibo -> {
                shareType = ShareType.WEIBO
                actionId = "click_share_weibo"
                text = "weibo"
            }
            else -> {
            }
        }
        if (shareType != null) {
            val shareInfo = shareBlock?.invoke(shareType, actionId, text)
            if (shareInfo != null) {
                shareToChannel(context, shareInfo, shareType)
            }
        }
    }

    private fun updateShareItemWidths() {
        val screenWidth = resources.displayMetrics.widthPixels
        val dpi = CommonUtils.dpToPx(context, 13f)
        // For a 1080 px wide screen with 13 dp equal to 39 px: (1080 - 78) / 5.4 = 185.56, rounded
        // to 186 px per item.
        resetWidth = ((screenWidth - 2 * dpi) / 5.4).roundToInt()
        findViewById<LinearLayout>(R.id.ll_share).run {
            var i = 0
            while (i < childCount) {
                val item = findViewById<LinearLayout>(R.id.ll_share)!!.getChildAt(i)
                // Only TextView children are resized; other children keep their widths.
                if (item is TextView) {
                    item.layoutParams.apply {
                        var minimumWidth = resetWidth
                        val textWidth = item.paint.measureText(item.text.toString()).toInt()
                        // When the measured label is wider than the computed width, the item takes
                        // the label's width instead.
                        if (minimumWidth < textWidth) {
                            minimumWidth = textWidth
                        }
                        width = minimumWidth
                    }.also {
                        // Assigning layoutParams again makes the view lay out with the new width.
                        item.layoutParams = it
                    }
                }
                i++
            }
        }
    }

    fun addSaveToAlbumButton(shareTitle: String?, clickEvent: () -> Bitmap?) {
        val save: (View) -> Unit = { _: View ->
            if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
                PermissionHelper.getInstance().requestPermission(Permission.STORAGE)
            } else {
                (context as? Activity)?.let {
                    ShareBitmapHelper.showLoadingDialog(it, R.string.ever_hub_saving, true, null)
                }
                // The bitmap is built on the click's thread, between showing and dismissing the
                // loading dialog.
                val bitmap = clickEvent()
                ShareBitmapHelper.dismissLoadingDialog()

                if (bitmap != null) {
                    // A null title or one longer than 50 characters gets a fixed name, used as
                    // both title and description.
                    val fileName = if (shareTitle != null && shareTitle.length <= 50) shareTitle else "星河画廊"
                    val savedUri = MediaStore.Images.Media.insertImage(context.contentResolver,
                            bitmap, fileName, fileName)
                    // A null uri means the insert failed, and no confirmation is shown.
                    if (savedUri != null) {
                        (context as? Activity)?.apply {
                            // The confirmation dialog's callback calls finish on the value passed
                            // to it.
                            ShareBitmapHelper.showLoadingDialog(this, R.string.ever_hub_saved_to_album, false) {
                                it?.finish()
                            }
                        }
                    }

                }
            }
        }
        val saveAlbumButton = TextView(context)
        saveAlbumButton.setTextAppearance(saveAlbumButton.context, R.style.style_ever_hub_share_channel)
        val i = run {
            val currentWidth = resetWidth
            val textWidth = saveAlbumButton.paint.measureText(saveAlbumButton.resources.getString(R.string.ever_hub_save_to_album)).toInt()
            // Same rule as updateShareItemWidths; since this item is a TextView child, later width
            // updates resize it too.
            if (currentWidth < textWidth) textWidth else currentWidth
        }
        saveAlbumButton.layoutParams = LinearLayout.LayoutParams(i, ViewGroup.LayoutParams.WRAP_CONTENT)
        saveAlbumButton.gravity = Gravity.CENTER
        saveAlbumButton.setText(R.string.ever_hub_save_to_album)
        saveAlbumButton.run {
            val drawable = resources.getDrawable(R.mipmap.ic_share_save_album)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // setCompoundDrawables draws with the drawable's bounds, so they are set to its
            // intrinsic size first; the icon sits above the text.
            setCompoundDrawables(null, drawable, null, null)
            setOnClickListener(ScrollShareClickListener(this@ScrollShareView, R.string.ever_hub_save_to_album, R.mipmap.ic_share_save_album, save))
        }
        // Index 5 places the button after the first five children of the row.
        findViewById<LinearLayout>(R.id.ll_share)!!.addView(saveAlbumButton, 5)
    }

    fun shareToChannel(context: Context?, info: ShareInfo, channel: ShareType) {
        // Sharing goes through an Activity; any other context makes the call do nothing.
        if (context != null && context is Activity) {
            ShareManager.getInstance().share(context, channel, info)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Screen width can change with the configuration, so item widths are computed again.
        updateShareItemWidths()
    }
}
