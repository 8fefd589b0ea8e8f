/*
 * Shows an image scaled to fit inside a share of the screen, keeping its aspect ratio. Glide loads
 * the image, and the result is passed to fitToScreen, which sets the view's layout size and
 * drawable together. A configuration change runs the same fit again on the current drawable, using
 * the new display size. The styled attributes can override maxRatio and verticalOffset.
 */
package com.evernote.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import ui.styleable.StyleableIds
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.transition.Transition

class AutoFitImageView : AppCompatImageView {

    /**
     * Share of the usable screen width and height that the image may fill. The default is 80%.
     */
    private var maxRatio = 0.8f
    /**
     * Pixels taken off the screen height before the height limit is worked out.
     */
    private var verticalOffset = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val array =
            context.obtainStyledAttributes(attrs, StyleableIds.AutoFitImageView)
        maxRatio = array.getFloat(1, maxRatio)
        verticalOffset = array.getDimensionPixelSize(0, 0)
        array.recycle()
    }


    /**
     * Scales by the smaller of the two axis ratios, so the image fits both limits. For example,
     * take a 1080x1920 screen, offset 0, ratio 0.8 and a 400x300 drawable: widthRatio = 864/400 =
     * 2.16 and heightRatio = 1536/300 = 5.12, so the view becomes 864x648. layoutParams must
     * already exist, meaning the view is inside a layout.
     */
    private fun fitToScreen(drawable: Drawable) {
        val widthRatio =
            (context.resources.displayMetrics.widthPixels * maxRatio) / drawable.intrinsicWidth
        val heightRatio =
            ((context.resources.displayMetrics.heightPixels - verticalOffset) * maxRatio) / drawable.intrinsicHeight
        val ratio = minOf(widthRatio, heightRatio)
        val imageParams = this.layoutParams
        imageParams.width = (drawable.intrinsicWidth * ratio).toInt()
        imageParams.height = (drawable.intrinsicHeight * ratio).toInt()
        layoutParams = imageParams
        this.setImageDrawable(drawable)
    }


    /**
     * Refits using the new display metrics, for example after a rotation swaps width and height.
     * It does nothing if no drawable has been set yet.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val drawable = this.drawable ?: return
        fitToScreen(drawable)
    }

    /**
     * A null res loads nothing. The result goes to a custom target rather than the view, so
     * fitToScreen sets both the size and the drawable.
     */
    fun <T> setImg(res: T?, @DrawableRes errorResourceId: Int? = null) {
        res?.let {
            val builder =
                Glide.with(this).asDrawable().load(res)
            val request =
                errorResourceId?.let { builder.error(errorResourceId) as RequestBuilder<Drawable> } ?: builder
            request.into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    fitToScreen(resource)
                }

                // When an error resource was given, Glide passes that drawable here, and it is
                // fitted like a normal result.
                override fun onLoadFailed(drawable: Drawable?) {
                    drawable?.let {
                        fitToScreen(it)
                    }
                }
            })
        }
    }
}
