/*
 * Joins the TextHelpers facade; each call adds one pricing Feature to the list.
 */
@file:JvmName("TextHelpers")
@file:JvmMultifileClass

package app.text

import com.evernote.pricing.Feature

fun addEntry(name: String, value: Int, min: Int, max: Int, values: MutableList<Feature>) {
    values.add(Feature(name, value, min, max))
}
