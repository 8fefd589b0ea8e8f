package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import com.obnevio.voicenote.R

/**
 * The font colour picker of the font style dialog: a grid of colours; a tapped one becomes the
 * colour of the selected text.
 */
class FontColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val formatBar: FormattingBarView.FormattingBarEditorHolder? = null
) : LinearLayout(context, attrs) {

    private val colorGrid by lazy(ColorGridGetter(this))

    private var currentColor = 0

    private val adapter = ColorAdapter()

    init {
        inflate(context, R.layout.view_font_color, this)
        colorGrid.adapter = adapter
        colorGrid.setOnItemClickListener { _, _, position, _ ->
            setCurrentColor(COLORS[position])
            formatBar?.getEditor()?.setForeColor(String.format("#%06X", COLORS[position] and 0xFFFFFF))
        }
    }

    /** Marks the colour that the selected text has now. */
    fun setCurrentColor(color: Int) {
        currentColor = color
        adapter.notifyDataSetChanged()
    }

    private inner class ColorAdapter : BaseAdapter() {
        override fun getCount(): Int = COLORS.size

        override fun getItem(position: Int): Any = COLORS[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val size = (40 * parent.resources.displayMetrics.density).toInt()
            val swatch = convertView ?: View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) }
            swatch.setBackgroundColor(COLORS[position])
            // The current colour shows dimmed, so the others stand out as the choices.
            swatch.alpha = if (COLORS[position] == currentColor) 0.5f else 1f
            return swatch
        }
    }

    companion object {
        private val COLORS = intArrayOf(
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.RED,
            Color.rgb(0xFF, 0x98, 0x00), Color.rgb(0xFF, 0xC1, 0x07), Color.rgb(0x2D, 0xBE, 0x60), Color.BLUE
        )
    }
}
