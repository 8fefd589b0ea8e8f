/*
 * Text replacement inside a table cell, kept as the inherited text-replace action plus the cell's
 * row and column. getParagraphId returns the row and getStyleId the column, so callers keying on
 * those ids see the cell coordinates rather than the paragraphId passed to the constructor.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.ComposerView;

public class TableTextUndoAction extends TextReplaceUndoAction {

    int row;
    int column;

    public TableTextUndoAction(final ComposerView pView, final int viewIndex,
                               final int row, final int column,
                               final CharSequence fromText, final CharSequence toText,
                               final int selectionFrom, final int selectionTo,
                               final int paragraphId, final boolean ignoreStyles) {
        super(pView, viewIndex, fromText, toText, selectionFrom, selectionTo, paragraphId, ignoreStyles);

        this.row = row;
        this.column = column;
    }

    @Override
    public Bundle saveToBundle() {
        // Adds the row and column keys to the common fields written by writeCommonBundle.
        Bundle savedInstance = writeCommonBundle();
        savedInstance.putInt("SI_TABLETEXTACTION_ROW", row);
        savedInstance.putInt("SI_TABLETEXTACTION_COLUMN", column);
        return savedInstance;
    }

    @Override
    public int getStyleId() {
        return column;
    }

    @Override
    public int getParagraphId() {
        return row;
    }

    @Override
    public String toString() {
        String msg = super.toString() + String.format(" row=%d column%d", row, column);
        return msg;
    }

}
