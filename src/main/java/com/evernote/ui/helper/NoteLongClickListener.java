/*
 * Turns a long press on a note child view into a long press on its parent row, so the row's own
 * long-click handling runs.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.voicenote.R;

class NoteLongClickListener implements View.OnLongClickListener
{
    NoteLongClickListener(final NoteListAdapter noteListAdapter)
    {
    }

    @Override
    public boolean onLongClick(View v)
    {

        try
        {
            Integer posIntObj = (Integer) v.getTag(R.integer.note_position);
            if (posIntObj == null)
            {
                // Returning false lets normal long-press handling continue when the view carries
                // no position.
                return false;
            }
            View row = (View) v.getParent();
            row.performLongClick();
        } catch (Exception e)
        {
            NoteListAdapter.log.error("fillNoteContent/onLongClick - exception thrown: ", e);
        }
        return true;
    }
}
