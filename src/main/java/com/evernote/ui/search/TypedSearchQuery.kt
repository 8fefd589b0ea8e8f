/*
 * Extends the base query with a QueryType whose letter is shown in its own TextView beside the
 * query text. It does this in both the refine-search item and the highlighted suggestion item.
 * Both views take their text from getQueryText, which falls back to R.string.none when the query
 * is null. For LOCATION queries, parseLocationParam turns the stored coordinates string into a
 * SearchActivity.LocationParam holding the midpoints of the box and a formatted precision string.
 */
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
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.SearchActivity
import com.evernote.ui.helper.DeviceHelper
import com.obnevio.voicenote.R
import java.util.Locale
import app.util.resolveResourceId

/**
 * A typed search query: a query string together with a [QueryType], shown by the type's letter.
 */
open class TypedSearchQuery : SearchQuery {
    /**
     * query type
     */
    val type: QueryType

    constructor(type: QueryType, placeholder: String?) : super(placeholder) {
        this.type = type
    }

    constructor(type: QueryType, placeholder: String?, coordinates: String?) : super(placeholder, coordinates) {
        this.type = type
    }

    /**
     * Same flow as the base item view, but inflates a layout with an extra query_type TextView
     * that receives the type's letter.
     */
    override fun createItemView(activity: Activity): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.refine_search_image_query_item, null)
        val typeTextView = view.findViewById<TextView>(R.id.query_type)!!
        typeTextView.text = type.letter
        val tv = view.findViewById<TextView>(R.id.search_query)!!
        tv.text = getQueryText(activity)
        return view
    }

    /**
     * Finds the first case-insensitive match of the highlight, using the default locale, and
     * colours only its non-whitespace core with the theme's accentGreen colour.
     */
    override fun createHighlightedView(context: Context, highlight: String?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.search_image_query_item, null)
        val typeTextView = view.findViewById<TextView>(R.id.query_type)!!
        typeTextView.text = type.letter
        val text = getQueryText(context)!!
        val highlighted = SpannableStringBuilder(text)
        // The span start skips the highlight's leading whitespace, and its length is the trimmed
        // length. For example, with text "My Notes" and highlight " note", the match index is 2
        // and there is 1 leading space, so the span covers 3 to 7 ("Note"). If there is no match,
        // or the highlight is null or empty, the text is shown unstyled.
        if (!TextUtils.isEmpty(highlight)) {
            val matchIndex = text.lowercase(Locale.getDefault()).indexOf(highlight!!.lowercase(Locale.getDefault()))
            if (matchIndex != -1) {
                val accentColorRes: Int =
                    context.resolveResourceId(R.attr.accentGreen)
                highlighted.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, accentColorRes)),
                    matchIndex + highlight.length - highlight.trimStart { it <= ' ' }.length,
                    matchIndex + highlight.length - highlight.trimStart { it <= ' ' }.length + highlight.trim { it <= ' ' }.length,
                    0
                )
            }
        }
        val tv = view.findViewById<TextView>(R.id.search_query)!!
        tv.text = highlighted
        return view
    }

    /**
     * Returns null unless the type is LOCATION, coordinates is non-null and it splits on single
     * spaces into exactly four tokens. Trailing empty tokens are dropped first, so a trailing
     * space does not change the count.
     */
    fun parseLocationParam(context: Context): SearchActivity.LocationParam? {
        if (type == QueryType.LOCATION && coordinates != null) {
            // parse out coordinates
            val coords = coordinates!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (coords.size == 4) {
                try {
                    // A token with no colon has no second part, which throws
                    // ArrayIndexOutOfBoundsException. That exception is not caught here, because
                    // only NumberFormatException is handled.
                    val nParts = coords[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Each token is read as "key:value", and only the value after the first colon
                    // is parsed. The tokens are taken in order as n, s, e and w.
                    val n = nParts[1].toDouble()
                    val sParts = coords[1].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val s = sParts[1].toDouble()
                    val eParts = coords[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val e = eParts[1].toDouble()
                    val wParts = coords[3].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val w = wParts[1].toDouble()
                    val precision = DeviceHelper.locationPrecision(e, w)

                    // The precision is passed to the plural formatter under the "N" placeholder of
                    // R.string.plural_location_precision.
                    val precisionString =
                        ComponentResolver.instance.find(context, PluralsProvider::class.java).formatter.format(
                            R.string.plural_location_precision, "N", precision.toString()
                        )
                    // For example, "n:10 s:20 e:30 w:50" gives (30 + 50) / 2 = 40.0 and (10 + 20)
                    // / 2 = 15.0.
                    return SearchActivity.LocationParam((e + w) / 2, (n + s) / 2, precisionString)
                } catch (ex: NumberFormatException) {
                    // A value that is not a number is logged here, and the method falls through to
                    // return null.
                    LOG.error("error parsing location", ex)
                }
            }
        }
        return null
    }

    /**
     * The various types of searches, each shown by its letter.
     */
    enum class QueryType(val letter: String) {
        NOTEBOOK("b"),
        TAG("c"),
        IMAGE("F"),
        AUDIO("i"),
        ATTACHMENT("l"),
        SOURCE("("),
        DATE("C"),
        REMINDER("r"),
        TODO("y"),
        ENCRYPTION("O"),
        LOCATION("d"),
        SEARCH("s"),
        SAVED_SEARCH("$"),
        LINKED_NOTEBOOK("b"),
        NOTE("A");

    }

    companion object {
        protected val LOG = TaggedLogger(TypedSearchQuery::class.java.simpleName, null)
    }
}
