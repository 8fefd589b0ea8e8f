/*
 * Theme helpers that resolve a theme attribute to a resource id or a color, and decide whether
 * night mode is on.
 */
@file:JvmName("ThemeUtils")

package app.util

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

@ColorInt
fun Context.getThemeColor(@AttrRes id: Int): Int {
    return ContextCompat.getColor(this, this.resolveResourceId(id))
}

fun Context.isNightModeEnabled(): Boolean {
    // Missing resources or configuration count as uiMode 0, which falls through to the AppCompat
    // default night mode.
    val uiMode = this.resources?.configuration?.uiMode ?: 0
    return when {
        uiMode.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ->
            true
        else ->
            when (AppCompatDelegate.getDefaultNightMode()) {
                // MODE_NIGHT_FOLLOW_SYSTEM and every other mode count as not night when the
                // configuration itself is not night.
                AppCompatDelegate.MODE_NIGHT_YES -> true
                else -> false
            }
    }
}

@AnyRes
fun Context.resolveResourceId(@AttrRes id: Int): Int {
    val typeValue = TypedValue()
    this.theme.resolveAttribute(id, typeValue, true)
    // resourceId stays 0 if the attribute is missing or holds an inline value rather than a
    // resource reference.
    return typeValue.resourceId
}
