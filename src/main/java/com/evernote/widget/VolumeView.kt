package com.evernote.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The recorder's level meter: each level set while recording adds a bar at the right, older bars
 * move left; a mark is a line over the bar where it was set. Paused, it takes no levels.
 */
class VolumeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val levels = ArrayList<Float>()
    private val marks = ArrayList<Int>()
    private var paused = false
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        strokeWidth = density
    }

    /** A level from 0 to 1 (values outside are clamped). */
    fun setVolume(volume: Float) {
        if (paused) return
        levels.add(volume.coerceIn(0f, 1f))
        invalidate()
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /** Empties the meter for a new recording. */
    fun reset() {
        levels.clear()
        marks.clear()
        paused = false
        invalidate()
    }

    /** Marks the latest bar. */
    fun addMark() {
        marks.add(levels.size - 1)
        invalidate()
    }

    /** Drops the latest mark; throws when there is none. */
    fun removeLastMark() {
        marks.removeAt(marks.size - 1)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = 3 * density
        val barWidth = 2 * density
        val centre = height / 2f
        // The newest bar is at the right edge; bar i stands (size - i) steps from it.
        val right = width.toFloat()
        for (i in levels.indices) {
            val x = right - (levels.size - i) * step
            if (x + barWidth < 0) continue
            val half = Math.max(density, levels[i] * centre)
            canvas.drawRect(x, centre - half, x + barWidth, centre + half, barPaint)
        }
        for (mark in marks) {
            val x = right - (levels.size - mark) * step
            if (x >= 0) canvas.drawLine(x, 0f, x, height.toFloat(), markPaint)
        }
    }
}
