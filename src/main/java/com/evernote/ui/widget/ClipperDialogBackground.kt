/*
 * Draws a rounded, bordered panel with a downward arrow centred under it, behind the FrameLayout's
 * children. The arrow height is 20dp in pixels. It is reserved as bottom padding, so children stay
 * inside the panel and never cover the arrow. The fill and border colours come from theme
 * attributes.
 */
package com.evernote.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.obnevio.voicenote.R
import app.util.resolveResourceId

class ClipperDialogBackground : FrameLayout {

    private val arrowHeight: Int = (resources.displayMetrics.density * 20f).toInt()
    private val cornerRadius = 32f
    private val strokeInset = 8f

    private val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.dividerPrimary))
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    private val fillPaint = Paint().apply {
        color = ContextCompat.getColor(context, context.resolveResourceId(R.attr.bgPrimary))
        style = Paint.Style.FILL
    }

    init {
        // FrameLayout skips onDraw unless will-not-draw is cleared. Without this, no background
        // would appear.
        setPadding(0, 0, 0, arrowHeight)
        setWillNotDraw(false)
    }

    constructor(context: Context?) : this(context, null, 0)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    )


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect =
            RectF(
                strokeInset,
                strokeInset,
                canvas.width.toFloat() - strokeInset,
                canvas.height.toFloat() - strokeInset - arrowHeight
            )
        // Fill is drawn before stroke, so the border stays visible on top.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint)
        // Example with density 2 and a 600x400 canvas: arrowHeight is 40 and the panel is
        // (8,8,592,352). The arrow base runs at y=350 from x=260 to x=340, and the tip is at
        // (300,392).
        val cx: Float = (width / 2).toFloat()
        // The base sits 2px above the panel's bottom edge. This lets the arrow's fill paint over
        // the panel border where the two join.
        val borderBottom = canvas.height - arrowHeight - strokeInset - 2
        val tipBottom = canvas.height - strokeInset
        val halfW: Float = arrowHeight.toFloat()
        // The path is left open, so the stroke outlines only the two slanted sides.
        val triangle = Path().apply {
            moveTo(cx + halfW, borderBottom)
            lineTo(cx, tipBottom)
            lineTo(cx - halfW, borderBottom)
        }
        canvas.drawPath(triangle, fillPaint)
        canvas.drawPath(triangle, borderPaint)
    }
}
