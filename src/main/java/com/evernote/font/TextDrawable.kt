/*
 * Draws one string in a FontFace, centered and sized to the drawable's smaller side, with an
 * optional cap set through setMaxTextSize.
 */
package com.evernote.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class TextDrawable(context: Context, font: FontFace, private var text: String, @ColorInt color: Int) : Drawable() {

    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        typeface = font.getTypeface(context)
        textAlign = Paint.Align.LEFT
        setColor(color)
    }
    private val textBounds: Rect = Rect()
    /**
     * MAX_VALUE means there is no cap until setMaxTextSize is called.
     */
    private var textSize: Int = Integer.MAX_VALUE

    fun setMaxTextSize(textSize: Int) {
        this.textSize = textSize
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val canvasWidth = bounds.width()
        val canvasHeight = bounds.height()

        // The size is the smallest of width, height and cap: for example, 100 by 60 bounds with no
        // cap give 60.
        paint.textSize = minOf(minOf(canvasWidth, canvasHeight), textSize).toFloat()
        paint.getTextBounds(text, 0, text.length, textBounds)

        // Centering uses the measured glyph box, whose left and bottom are offsets from the
        // drawing origin and baseline, so they are subtracted.
        val x = canvasWidth / 2f - textBounds.width() / 2f - textBounds.left
        val y = textBounds.height() / 2f + canvasHeight / 2f - textBounds.bottom

        canvas.drawText(text, x, y, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        // Reported as translucent because only the glyphs are painted.
        return PixelFormat.TRANSLUCENT
    }
}
