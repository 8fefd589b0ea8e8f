/*
 * Pairs each mind map display mode's editor string with its toolbar icon.
 */
package com.obnevio.mindmap

import com.obnevio.voicenote.R

/**
 * 思维导图的两种模式
 */
enum class MindMapMode(val value: String, val icon: Int) {
    OUTLINE("outline", R.drawable.ic_mindmap_tool_bar_outline),
    MINDMAP("mindmap", R.drawable.ic_mindmap_tool_bar_tree)
}
