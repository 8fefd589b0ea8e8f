/*
 * Menu option labelled R.string.switch_style that, for block-menu events, logs callout or
 * code-block use. It then opens a BlockTypeMenuView for the block at ev.pos with its current type.
 */
package com.obnevio.supernote.note.menu

import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.supernote.views.BlockTypeMenuView
import com.obnevio.voicenote.R
import note.blocks.BlockType

object SwitchStyleOption : MenuOption(
    R.string.switch_style,
    { fragment, visitor, ev, logAction ->
        if (ev is ShowBlockMenuEvent) {
            when (BlockType.fromType(ev.blockType)) {
                BlockType.CALLOUT -> logAction?.invoke("callout_bottom_change")
                BlockType.CODE_BLOCK -> logAction?.invoke("codeblock_bottom_change")
                else -> {
                }
            }
            // With no fragment, no menu appears. The context!! throws if the fragment has no
            // context.
            if (fragment != null) {
                BlockTypeMenuView(
                    fragment.context!!,
                    visitor,
                    ev.pos,
                    BlockType.fromType(ev.blockType)
                ).show()
            }
        }
    }
)
