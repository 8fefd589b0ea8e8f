/*
 * Names the app's fonts and lazily builds one Typeface per entry. An entry points either to a
 * bundled font resource or to a string resource that holds a family name, which is combined with a
 * style flag. A fontRes left at -1 selects the family-name route. getTypeface keeps its first
 * result on the entry itself, even when that result is a fallback.
 */
package com.evernote.font

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.obnevio.voicenote.R
import logging.core.Logger

enum class FontFace(
    @FontRes private val fontRes: Int = -1,
    @StringRes private val stringFontRes: Int = -1,
    private val style: Int = Typeface.NORMAL
) {
    /**
     * Only the two Puck entries use a bundled font; every other entry builds a system family by
     * name.
     */
    PUCK(fontRes = R.font.evernote_puck_regular),
    PUCK_LIGHT(fontRes = R.font.evernote_puck_light),
    ROBOTO_REGULAR(stringFontRes = R.string.roboto_regular),
    ROBOTO_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.ITALIC),
    ROBOTO_BOLD(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD),
    ROBOTO_BOLD_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD_ITALIC),
    ROBOTO_LIGHT(stringFontRes = R.string.roboto_light),
    ROBOTO_LIGHT_ITALIC(stringFontRes = R.string.roboto_light, style = Typeface.ITALIC),
    ROBOTO_THIN(stringFontRes = R.string.roboto_thin),
    ROBOTO_THIN_ITALIC(stringFontRes = R.string.roboto_thin, style = Typeface.ITALIC),
    ROBOTO_CONDENSED(stringFontRes = R.string.roboto_condensed),
    ROBOTO_CONDENSED_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.ITALIC),
    ROBOTO_CONDENSED_BOLD(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD),
    ROBOTO_CONDENSED_BOLD_ITALIC(
        stringFontRes = R.string.roboto_condensed,
        style = Typeface.BOLD_ITALIC
    ),
    ROBOTO_BLACK(stringFontRes = R.string.roboto_black),
    ROBOTO_BLACK_ITALIC(stringFontRes = R.string.roboto_black, style = Typeface.ITALIC),
    ROBOTO_MEDIUM(stringFontRes = R.string.roboto_medium),
    ROBOTO_MEDIUM_ITALIC(stringFontRes = R.string.roboto_medium, style = Typeface.ITALIC);

    /**
     * The typeface is created on first use and cached for every entry.
     */
    private lateinit var typeface: Typeface

    /**
     * Returns the cached typeface once it is set. Otherwise it builds the typeface while holding
     * the entry's lock, so the context matters only on the first call for each entry.
     */
    fun getTypeface(context: Context): Typeface {
        return if (::typeface.isInitialized) {
            typeface
        } else {
            synchronized(this) {
                typeface = try {
                    if (fontRes >= 0) {
                        // A null result from getFont is replaced by the default typeface.
                        ResourcesCompat.getFont(context, fontRes) ?: Typeface.DEFAULT
                    } else {
                        Typeface.create(context.getString(stringFontRes), style)
                    }
                } catch (t: Throwable) {
                    Logger.log(Log.ERROR, null, t, null)
                    Typeface.DEFAULT
                }
                typeface
            }
        }
    }
}
