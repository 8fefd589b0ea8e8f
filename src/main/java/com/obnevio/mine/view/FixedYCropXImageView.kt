package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view of the "mine" screen's ad area: the picture fills the view's height, and what is wider
 * than the view is cut off equally on both sides.
 */
class FixedYCropXImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val d = drawable
        if (d != null && d.intrinsicHeight > 0) {
            val scale = (b - t).toFloat() / d.intrinsicHeight
            val m = Matrix()
            m.setScale(scale, scale)
            m.postTranslate(((r - l) - d.intrinsicWidth * scale) / 2f, 0f)
            imageMatrix = m
        }
        return changed
    }
}
