package app.color

import android.graphics.Color

object ColorParser {

    @JvmStatic
    fun parse(rgb: String): Int {
        // Drops the first four characters and the last one, so "rgb(1, 2, 3)" gives "1, 2, 3";
        // input shorter than five characters leaves an empty string.
        var rgbTemp: CharSequence = runCatching { rgb.subSequence(4, rgb.length - 1) }.getOrNull() ?: ""
        if (rgbTemp.contains(" ")) {
            rgbTemp = rgbTemp.replace("\\s".toRegex(), "")
        }
        val arrRGB = rgbTemp.split(",")
        return when {
            // Four parts are passed to Color.argb, so the first value is alpha; a non-number part
            // throws NumberFormatException.
            arrRGB.size == 4 -> Color.argb(
                arrRGB[0].toInt(),
                arrRGB[1].toInt(),
                arrRGB[2].toInt(),
                arrRGB[3].toInt()
            )
            arrRGB.size == 3 -> Color.rgb(arrRGB[0].toInt(), arrRGB[1].toInt(), arrRGB[2].toInt())
            else -> -1
        }
    }

}
