package com.evernote.ui.search

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.voicenote.R
import java.util.Locale
import app.util.resolveResourceId

/**
 * A base search query.
 */
open class SearchQuery {
    /**
     * This is the query a user typed.
     */
    private var queryText: String? = null

    /**
     * Extra data of the query, such as location coordinates.
     */
    var coordinates: String? = null

    /**
     * Default constructor.
     * @param query A user typed query string
     */
    constructor(query: String?) {
        queryText = query
    }

    /**
     * Secondary constructor, can be used to pass coordinates along with the query.
     * @param query A user typed query string
     * @param coordinates The coordinates that belong to the query
     */
    constructor(query: String?, coordinates: String?) : this(query) {
        this.coordinates = coordinates
    }

    /**
     * Joins with a single space and no trimming. When queryText is null the result starts with the
     * literal "null", and a null argument adds " null".
     */
    fun appendQuery(query: String?) {
        queryText = "$queryText $query"
    }

    open fun createItemView(activity: Activity): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.refine_search_base_query_item_view, null)
        val tv = view.findViewById<TextView>(R.id.search_query)!!
        // A null query shows the localized "none" string instead of being left blank.
        tv.text = if (queryText == null) activity.getString(R.string.none) else queryText
        return view
    }

    fun getQueryText(context: Context) = if (queryText != null) queryText else context.getString(R.string.none)

    /**
     * Colours the first case-insensitive match of highlight. The span length uses the trimmed
     * highlight, so trailing spaces in the input are not coloured.
     */
    open fun createHighlightedView(context: Context, highlight: String?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.search_base_query_item_view, null)
        // getQueryText never returns null here, because a null query falls back to the "none"
        // string.
        val text = getQueryText(context)!!
        val highlighted = SpannableStringBuilder(text)
        if (!TextUtils.isEmpty(highlight)) {
            // Both sides are lowercased with the same default locale, so the index still lines up
            // with text unless lowercasing changes a string's length.
            val matchIndex = text.lowercase(Locale.getDefault()).indexOf(highlight!!.lowercase(Locale.getDefault()))
            if (matchIndex != -1) {
                val accentColorRes: Int =
                    context.resolveResourceId(R.attr.accentGreen)
                highlighted.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            context,
                            accentColorRes
                        )
                    ), matchIndex + highlight.length - highlight.trimStart { it <= ' ' }.length,
                    matchIndex + highlight.length - highlight.trimStart { it <= ' ' }.length + highlight.trim { it <= ' ' }.length, 0
                )
            }
        }
        val tv = view.findViewById<TextView>(R.id.search_query)!!
        tv.text = highlighted
        return view
    }
}
