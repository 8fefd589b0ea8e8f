/*
 * Clips its children's drawing to a rounded rectangle that circleProgress morphs from the full
 * area, at 0, into a centered circle, at 1. On attach it remembers the topmost
 * BitmapTransitionView child, and while that view holds a bitmap the clip follows the bitmap's
 * fit-scaled size centered in the container, widened by the view's bitmapScale. Because changing
 * circleProgress invalidates, animating the value redraws the clip on each frame.
 */
package com.evernote.android.collect.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView
import logging.core.Logger
import kotlin.math.min

open class ClipContainer : FrameLayout {

    @get:Keep @set:Keep var circleProgress = 0.0f
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    private lateinit var clipRect: RectF
    private lateinit var clipPath: Path
    private var transitionView: BitmapTransitionView? = null

    constructor(context: Context) : super(context) {
        initPaths()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaths()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaths()
    }

    /**
     * Every constructor calls this before any subclass property initializers run, so an override
     * must not depend on subclass fields.
     */
    open protected fun initPaths() {
        clipPath = Path()
        clipRect = RectF()
    }

    override fun dispatchDraw(canvas: Canvas) {
        clipPath.reset()

        var viewWidth = width
        var viewHeight = height
        var offsetX = 0
        var offsetY = 0
        var scale = 1f

        transitionView?.run {
            val bitmap = secondBitmap ?: firstBitmap
            if (bitmap != null) {
                // The smaller ratio makes the whole bitmap fit; a 1000x500 view with a 500x500
                // bitmap gives ratios 2 and 1, scale 1, content 500x500 and offsetX 250.
                val viewRatio = width.toFloat() / bitmap.width.toFloat()
                val imageRatio = height.toFloat() / bitmap.height.toFloat()
                val fitScale = min(viewRatio, imageRatio)

                val contentWidth = (fitScale * bitmap.width).toInt()
                val contentHeight = (fitScale * bitmap.height).toInt()
                offsetX = (viewWidth - contentWidth) / 2
                offsetY = (viewHeight - contentHeight) / 2
                scale = bitmapScale
                viewWidth = contentWidth
                viewHeight = contentHeight
            }
        }
        // The radius is half the shorter side, and radiusFraction grows with circleProgress from 0
        // up to that full radius.
        val radius = (min(viewWidth, viewHeight) / 2f)
        var radiusFraction = radius

        val circleScaleProgress = circleProgress
        radiusFraction *= circleScaleProgress

        // Insets shrink the rectangle toward a centered square of side 2·radius·scale; for
        // 1000x500 at scale 1 and progress 0.5, left is 125 and top 0, giving 125..875 with corner
        // radius 125.
        val leftFraction = ((viewWidth / 2f - radius * scale) * circleScaleProgress)
        val topFraction = ((viewHeight / 2f - radius * scale) * circleScaleProgress)

        clipRect.set(
                leftFraction + offsetX,
                topFraction + offsetY,
                viewWidth - leftFraction + offsetX,
                viewHeight - topFraction + offsetY
        )
        clipPath.addRoundRect(clipRect, radiusFraction, radiusFraction, Path.Direction.CW)
        // The clip is set before the children draw, so everything they paint stays inside the
        // path.
        canvas.clipPath(clipPath)
        // Exceptions thrown while the children draw are logged, not rethrown.
        try {
            super.dispatchDraw(canvas)
        } catch (e: Exception) {
            Logger.log(Log.ERROR, null, e, null)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The search runs from the topmost child down and stops at the first match; children added
        // after attaching are not seen until the next attach.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child is BitmapTransitionView) {
                transitionView = child
                break
            }
        }
    }
}
