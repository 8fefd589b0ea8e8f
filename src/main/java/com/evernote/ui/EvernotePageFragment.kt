package com.evernote.ui

/**
 * A page of a screen that shows its pages in a view pager; the host screen reads the size of the
 * page's list (to place the pull-to-refresh spinner, for one).
 */
abstract class EvernotePageFragment : EvernoteFragment() {

    /** The rows the page's list shows now. */
    abstract val listItemCount: Int

    /** The height in pixels of one row of the list; 0 before a row has been laid out. */
    abstract val listItemHeight: Int
}
