/*
 * Applies a typeface to spanned text and fakes any bold or italic that the paint had but the new
 * typeface lacks.
 */
package com.evernote.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class SyntheticStyleSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    private fun applyStyle(paint: Paint) {
        // Keeps the paint's style bits that the new typeface lacks: bold italic (3) over a bold
        // face (1) leaves italic (2).
        val old = (paint.typeface?.style ?: 0) and typeface.style.inv()
        if ((old and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }
        if ((old and Typeface.ITALIC) != 0) {
            paint.textSkewX = -0.25F
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        applyStyle(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint)
    }
}
