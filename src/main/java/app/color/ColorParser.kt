package app.color

import android.graphics.Color
import kotlin.math.roundToInt

object ColorParser {

    @JvmStatic
    fun parse(rgb: String): Int {
        // Drops the first four characters (five for "rgba(") and the last one, so "rgb(1, 2, 3)" gives "1, 2, 3";
        // input shorter than five characters leaves an empty string.
        val start = if (rgb.startsWith("rgba(")) 5 else 4
        var rgbTemp: CharSequence = runCatching { rgb.subSequence(start, rgb.length - 1) }.getOrNull() ?: ""
        if (rgbTemp.contains(" ")) {
            rgbTemp = rgbTemp.replace("\\s".toRegex(), "")
        }
        val arrRGB = rgbTemp.split(",")
        return when {
            // Four parts are read as red, green, blue and an alpha from 0 to 1 and passed to
            // Color.argb; a non-number part throws NumberFormatException.
            arrRGB.size == 4 -> Color.argb(
                (arrRGB[3].toFloat() * 255).roundToInt(),
                arrRGB[0].toInt(),
                arrRGB[1].toInt(),
                arrRGB[2].toInt()
            )
            arrRGB.size == 3 -> Color.rgb(arrRGB[0].toInt(), arrRGB[1].toInt(), arrRGB[2].toInt())
            else -> -1
        }
    }

}
