package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.obnevio.voicenote.R
import note.blocks.ContentFeature

/**
 * The font size picker: a list of sizes; a tapped one is applied to the selected text of a super
 * note, or to a smart table's column header ([columnEvent]).
 */
class FontSizeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val formatBar: FormattingBarView.FormattingBarEditorHolder? = null,
    val contentFeature: ContentFeature = ContentFeature.SUPER_NOTE,
    val columnEvent: TableColumnPosition? = null
) : LinearLayout(context, attrs) {

    /** One size of the list and whether it is the current one. */
    class FontSizeItem(val fontSize: Int) {
        var selected = false
            private set

        fun select(selected: Boolean) {
            this.selected = selected
        }
    }

    val items: List<FontSizeItem> = FONT_SIZES.map { FontSizeItem(it) }

    var adapter: BaseAdapter? = null

    private val listView by lazy(FontSizeListGetter(this))

    init {
        inflate(context, R.layout.view_font_size, this)
        adapter = CheckedListAdapter(items.map { it.fontSize.toString() }) { items[it].selected }
        listView.adapter = adapter
        val onSelect = FontSizeSelectionHandler(this)
        listView.setOnItemClickListener { _, _, position, _ -> onSelect(position) }
    }

    /** Marks the size that the selected text has now (the editor's value, e.g. "16"). */
    fun setCurrentFontSize(fontSize: String) {
        items.forEach { it.select(it.fontSize.toString() == fontSize) }
        adapter?.notifyDataSetChanged()
    }

    companion object {
        private val FONT_SIZES = listOf(12, 14, 16, 18, 20, 24, 28, 32)
    }
}
