/*
 * Forwards a tap on a note row to the adapter's list fragment, using the position stored in the
 * view's tag; exceptions are logged rather than rethrown.
 */
package com.evernote.ui.helper;

import android.view.View;

import com.obnevio.voicenote.R;

class NoteClickListener implements View.OnClickListener
{

    final NoteListAdapter owner;

    NoteClickListener(final NoteListAdapter owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            Integer posIntObj = (Integer) v.getTag(R.integer.note_position);
            // A view without a position tag is ignored.
            if (posIntObj == null)
            {
                return;
            }
            owner.listFragment.onNoteClicked(posIntObj, v);
        } catch (Exception e)
        {
            NoteListAdapter.log.error("fillNoteContent/onClick - exception thrown: ", e);
        }
    }
}
