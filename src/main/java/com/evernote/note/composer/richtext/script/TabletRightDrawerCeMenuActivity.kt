package com.evernote.note.composer.richtext.script

/**
 * The editor's menu drawer on tablets: the same rows in a narrower panel at the right edge.
 */
class TabletRightDrawerCeMenuActivity : RightDrawerCeMenuActivity() {

    override val widthFraction: Float = 0.4f
}
