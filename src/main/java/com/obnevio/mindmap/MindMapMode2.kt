package com.obnevio.mindmap

/**
 * The mind-map note's mode as it is stored per note (MindMapNote's saveMode/currentMode): 0 for
 * the mind map, 1 for the outline.
 */
enum class MindMapMode2(val value: Int) {
    MIND(0),
    OUTLINE(1)
}
