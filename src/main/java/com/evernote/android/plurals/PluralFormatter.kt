/*
 * Formats plural-aware strings by passing a template and its named values to a PlurrImpl built for
 * the language of the device's primary locale. The resource-id overloads load the template with
 * Context.getString and forward to the string overloads. A single name/value pair is wrapped in a
 * map, while several pairs go through as one vararg array. If formatting throws, the error is
 * logged when loggable and the unformatted template is returned.
 */
package com.evernote.android.plurals

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import ext.android.config.locale.primaryLocale
import logging.core.Logger
import java.util.Locale

class PluralFormatter(private val context: Context) {

    /**
     * Created only once, in init, from locale.language, so assigning locale later does not rebuild
     * it.
     */
    private val plurr: PlurrImpl

    @VisibleForTesting
    var locale: Locale

    init {
        this.locale = context.resources.configuration
            .primaryLocale()
        plurr = PlurrImpl(locale.language)
    }

    fun format(@StringRes template: Int, name: String, value: String): String {
        val format = context.getString(template)
        // With three String arguments, Kotlin picks the default-parameter overload over the vararg
        // one, so the pair takes the map path.
        return format(format, name, value)
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String {
        val format = context.getString(template)
        // Names and values alternate in a single array passed to the vararg overload, e.g. [name1,
        // value1, name2, value2].
        return format(format, name1, value1, name2, value2)
    }

    fun format(
        @StringRes template: Int,
        name1: String,
        value1: String,
        name2: String,
        value2: String,
        name3: String,
        value3: String
    ): String {
        val format = context.getString(template)
        return format(format, name1, value1, name2, value2, name3, value3)
    }

    fun format(
        @StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String,
        name4: String, value4: String
        ): String {
        val format = context.getString(template)
        return format(format, name1, value1, name2, value2, name3, value3, name4, value4)
    }

    fun format(template: String, value: Any): String {
        // The value is turned into a String with toString, so format(t, 3) substitutes "3" under
        // key "N".
        return format(template, value.toString())
    }

    fun format(template: String, value: String): String = format(template, "N", value)

    /**
     * Format a pluralized string description.
     * @param template Pluralized template string that contains key.
     * @param name Key for replacement in template.
     * @param value Value substituted for the key.
     * @return Formatted plural string, or the template itself if formatting fails.
     */
    fun format(template: String, name: String = "N", value: String): String {
        return try {
            plurr.format(template, mutableMapOf(name to value))
        } catch (exc: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, exc, "format(): returns template for plural")
            }
            // On any Exception the caller gets the template unchanged rather than an empty string.
            template
        }
    }

    fun format(template: String, vararg args: String): String {
        return try {
            plurr.format(template, args)
        } catch (exc: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, exc, "format(): returns template for plural")
            }
            template
        }
    }
}
