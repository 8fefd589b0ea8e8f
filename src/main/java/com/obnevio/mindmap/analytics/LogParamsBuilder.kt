/*
 * Holds the category, label and a lazily created parameter map for one analytics event; add
 * overwrites any earlier value for a key.
 */
package com.obnevio.mindmap.analytics

import com.evernote.analytics2.AnalyticsKey

class LogParamsBuilder {
    var category: String = ""
    var label: String = ""
    var params: HashMap<AnalyticsKey, String>? = null
    fun add(pair: Pair<AnalyticsKey, String>) {
        if (params == null) {
            params = hashMapOf()
        }
        params!![pair.first] = pair.second
    }
}
