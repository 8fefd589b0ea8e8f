/*
 * Holds one analytics event; @JvmOverloads lets Java callers omit the trailing value and warehouse
 * flag, but not category.
 */
package com.evernote.android.collect.analytics

data class CollectAnalyticsEvent @JvmOverloads constructor(
    val category: String = "collect",
    val action: String,
    val label: String,
    val value: Long = 0,
    val dataWareHouseEvent: Boolean = true
) {

    companion object EntrySource {
        fun entrySourceLabel(entrySource: String) = "entry_source: $entrySource"
    }
}
