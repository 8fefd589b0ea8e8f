/*
 * Handles a tap on a heading row by marking that row alone as selected and refreshing the list. It
 * then sends a block command string through the view's callback and applies the matching heading
 * level to the editor.
 */
package com.obnevio.supernote.views

import app.note.wave.HeadingLevel

internal class FontWeightSelectLambda(
    private val entry: Map.Entry<*, *>,
    private val view: FontWeightView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Clearing every flag first leaves exactly one row selected after the next line.
        view.items.forEach { item ->
            item.selected = false
        }
        view.items[position].selected = true
        view.adapter?.notifyDataSetChanged()
        // The cast throws if the entry's value is not a HeadingLevel; PARAGRAPH calls heading()
        // with no level rather than setHeading.
        when (entry.value as HeadingLevel) {
            HeadingLevel.TITLE_1 -> {
                view.callback?.invoke("insert_block_title_1")
                view.formattingHolder?.getEditor()?.setHeading(HeadingLevel.TITLE_1)
            }
            HeadingLevel.TITLE_2 -> {
                view.callback?.invoke("insert_block_title_2")
                view.formattingHolder?.getEditor()?.setHeading(HeadingLevel.TITLE_2)
            }
            HeadingLevel.TITLE_3 -> {
                view.callback?.invoke("insert_block_title_3")
                view.formattingHolder?.getEditor()?.setHeading(HeadingLevel.TITLE_3)
            }
            HeadingLevel.PARAGRAPH -> {
                view.callback?.invoke("insert_block_text")
                view.formattingHolder?.getEditor()?.heading()
            }
        }
    }
}
