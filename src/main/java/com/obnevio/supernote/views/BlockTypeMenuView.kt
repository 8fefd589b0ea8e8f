/*
 * A popup menu that converts one block to another block type. A single map from view id to block
 * type drives all three dialog hooks. It tints the icon of the current type, makes this dialog the
 * click listener of every mapped view, and turns a click into a convert call for the stored block
 * position.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import note.blocks.BlockType
import editor.richtext.blocks.popup.BaseMenuDialog
import app.note.wave.RichTextBridge
import com.obnevio.voicenote.R

class BlockTypeMenuView(context: Context, private val listener: RichTextBridge?, private val blockPosition: Int,
                        private val blockType: BlockType) : BaseMenuDialog(context) {

    /**
     * Each type appears once, so a lookup by type finds at most one view. The layout must contain
     * every id here, or the !! calls below throw.
     */
    private val idToBlockType = mapOf(
        R.id.t to BlockType.PARAGRAPH,
        R.id.h1 to BlockType.HEADER1,
        R.id.h2 to BlockType.HEADER2,
        R.id.h3 to BlockType.HEADER3,
        R.id.quote to BlockType.BLOCK_QUOTE,
        R.id.callOut to BlockType.CALLOUT,
        R.id.todolist to BlockType.TODOLIST,
        R.id.project_list to BlockType.UL,
        R.id.num_list to BlockType.OL,
        R.id.inline_code to BlockType.CODE_BLOCK
    )

    override fun highlightSelected() {
        val matchedToHighLight = idToBlockType.filterValues { it == blockType }
        // This is null when blockType has no entry in the map, and then no icon is tinted.
        val idToHighlight = matchedToHighLight.keys.firstOrNull()
        idToHighlight?.let {
            val imageView = findViewById<ImageView>(it)!!
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(context.resources.getColor(R.color.everhub_search_cancle_text)))
        }
    }

    override fun bindClickListeners() {
        idToBlockType.forEach {
            findViewById<View>(it.key)!!.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        view?.let { clickedView ->
            idToBlockType[clickedView.id]?.let { type ->
                listener?.convertBlock(blockPosition, type.type)
            }
        }
        // The dialog closes after any click, even when the id is unmapped or the listener is null
        // and no conversion was sent.
        dismiss()
    }

}
