package com.obnevio.home.fragment

/**
 * What the home screen shows at the moment: only the note list, or (pad landscape) the note list
 * with a note opened beside it.
 */
enum class HomeContent {
    NOTE_LIST,
    NOTE
}
