package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.widget.BaseAdapter
import android.widget.LinearLayout
import app.note.wave.HeadingLevel
import com.obnevio.voicenote.R

/**
 * The heading picker: body text or a heading level; a tapped one is applied to the selected block
 * and reported through [callback] (its block event name).
 */
class FontWeightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    formatBar: FormattingBarView.FormattingBarEditorHolder? = null,
    initialValue: String = "",
    val callback: ((String) -> Unit)? = null
) : LinearLayout(context, attrs) {

    /** One row of the list and whether it is the current one. */
    class FontWeightItem(val label: String) {
        var selected = false
    }

    val formattingHolder = formatBar

    private val headings = linkedMapOf(
        R.string.font_weight_title_1 to HeadingLevel.TITLE_1,
        R.string.font_weight_title_2 to HeadingLevel.TITLE_2,
        R.string.font_weight_title_3 to HeadingLevel.TITLE_3,
        R.string.font_weight_text to HeadingLevel.PARAGRAPH
    )

    val items: List<FontWeightItem> = headings.map { entry ->
        FontWeightItem(context.getString(entry.key)).also {
            // The initial value is the level the block has (its number), e.g. "1" for a title.
            it.selected = entry.value.value.toString() == initialValue
        }
    }

    var adapter: BaseAdapter? = null

    private val listView by lazy(FontWeightListLookup(this))

    init {
        inflate(context, R.layout.view_font_weight, this)
        adapter = CheckedListAdapter(items.map { it.label }) { items[it].selected }
        listView.adapter = adapter
        val onSelect = headings.entries.map { FontWeightSelectLambda(it, this) }
        listView.setOnItemClickListener { _, _, position, _ -> onSelect[position](position) }
    }
}
