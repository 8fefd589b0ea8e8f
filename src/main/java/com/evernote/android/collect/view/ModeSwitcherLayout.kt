/*
 * Lays out a two-tab horizontal switcher and draws an underline indicator in the accent_green
 * color along its bottom edge, sliding it between the first two children. setSelectedIndex
 * animates progress from 0, the left tab, toward 1, the right tab, and notifies the listener. Each
 * change to progress invalidates the view, and onDraw places the indicator using the children's
 * widths and margins. setLeftViewEnabled can make index 0 unselectable.
 */
package com.evernote.android.collect.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.obnevio.voicenote.R
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs

class ModeSwitcherLayout : LinearLayout {

    private val paint = Paint()
    /**
     * These resolve on first use, so the layout needs at least two children before onDraw runs;
     * NONE skips locking, so only one thread should read them.
     */
    private val leftView: View by lazy(LazyThreadSafetyMode.NONE) { getChildAt(0) }
    private val rightView: View by lazy(LazyThreadSafetyMode.NONE) { getChildAt(1) }
    private var leftViewEnabled = true

    /**
     * The indicator is 2 dp thick in pixels, which is 6 px at density 3.
     */
    private val indicatorHeight : Number by lazy(LazyThreadSafetyMode.NONE) { 2 * resources.displayMetrics.density }


    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize()
    }

    private var selectedIndex = 0
    private var tabSelectedListener: ModeSwitcherLayout.OnTabSelectedListener? = null

    private var animator: ObjectAnimator? = null

    @get:Keep @set:Keep var progress = 0.0f

        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }

    private fun initialize() {
        paint.apply {
            color = ContextCompat.getColor(context, R.color.accent_green)
            isAntiAlias = true
        }
        // A ViewGroup skips onDraw by default, and clearing this flag lets the indicator draw.
        setWillNotDraw(false)
        orientation = HORIZONTAL
    }

    override fun onDraw(canvas: Canvas) {
        val leftMargin = (leftView.layoutParams as MarginLayoutParams).leftMargin.toFloat()
        val rightParams = rightView.layoutParams as MarginLayoutParams
        // The margin terms reduce to leftView.width plus the two inner margins, so the left edge
        // moves from the left view's start at 0 to the right view's start at 1.
        val left = (leftView.width + leftMargin + (leftView.layoutParams as MarginLayoutParams).rightMargin + rightParams.leftMargin - leftMargin) * progress + leftMargin
        val dy = leftView.width
        val startX = (left + dy)
        // The width interpolates from the left view's width to the right view's; with widths 100
        // and 200, no margins and progress 0.5, left is 50 and stopX is 200.
        val stopX = ((rightView.width - dy) * progress + startX)
        canvas.drawRect(left, height - indicatorHeight.toFloat(), stopX, height.toFloat(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setLeftViewEnabled(enabled: Boolean) {
        this.leftViewEnabled = enabled
    }

    fun setSelectedIndex(index: Int) {
        if (selectedIndex != index) {
            // Index 0 is refused while the left view is disabled, and other indexes are not
            // range-checked.
            if (leftViewEnabled || index != 0) {
                selectedIndex = index
                val finalProgress = if (selectedIndex == 0) 0f else 1f
                // The duration scales with the remaining distance, so reversing from progress 0.5
                // runs 150 ms instead of 300.
                val duration = abs(finalProgress - progress)
                // Cancelling first stops an older animation from still writing progress.
                animator?.cancel()
                // The animator finds the setter by the name "progress", which the @Keep on that
                // property preserves.
                animator = ObjectAnimator.ofFloat(this, "progress", finalProgress).apply {
                    setDuration((300L * duration).toLong())
                    interpolator = AccelerateDecelerateInterpolator()
                    start()
                }
                // The listener fires right away, not when the animation ends.
                tabSelectedListener?.onTabSelected(selectedIndex)
            }
        }
    }

    fun setTabSelectedListener(listener: OnTabSelectedListener?) {
        tabSelectedListener = listener
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Int)
    }
}
