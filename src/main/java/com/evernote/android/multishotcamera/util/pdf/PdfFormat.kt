package com.evernote.android.multishotcamera.util.pdf

/** Page formats by their height to width ratio. */
enum class PdfFormat(private val heightToWidth: Float) {
    A4(297f / 210f),
    LETTER(11f / 8.5f);

    fun getHeight(width: Int): Int = (width * heightToWidth).toInt()
}
