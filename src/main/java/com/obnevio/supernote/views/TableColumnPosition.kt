package com.obnevio.supernote.views

/** A column of a smart table: the table block's position in the note and the column's index. */
class TableColumnPosition(val pos: Int, val column: Int)
