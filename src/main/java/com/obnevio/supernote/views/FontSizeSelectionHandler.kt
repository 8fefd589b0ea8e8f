/*
 * Applies a chosen font size. It clears every item's selection, marks the chosen index and
 * refreshes the adapter. It then sends the size to the editor: as text size for super notes, or as
 * header size for the column held in columnEvent for smart tables.
 */
package com.obnevio.supernote.views

import note.blocks.ContentFeature

/**
 * [FontSizeView.items] 所有字号。
 */
internal class FontSizeSelectionHandler(private val view: FontSizeView) : (Int) -> Unit {
    override fun invoke(selectedIndex: Int) {
        //修改所有字号的状态
        view.items.forEach {
            it.select(false)
        }

        //将选择的字号改为选中状态
        view.items[selectedIndex].select(true)
        //刷新
        view.adapter?.notifyDataSetChanged()
        //设置字号
        if (view.contentFeature == ContentFeature.SUPER_NOTE) {
            view.formatBar?.getEditor()?.setFontSize(view.items[selectedIndex].fontSize.toString())
        } else if (view.contentFeature == ContentFeature.SMART_TABLE && view.columnEvent != null) {
            view.formatBar?.getEditor()?.setTableHeaderFontSize(view.columnEvent!!.pos!!, view.columnEvent!!.column!!, view.items[selectedIndex].fontSize)
        }

    }
}
