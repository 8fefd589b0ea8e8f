package com.evernote.ui;

import android.os.Handler;
import android.view.View;

import com.evernote.ui.helper.NoteListHelper;

/**
 * The note list of the note picker: a tap returns the note (and its first image, if any) to the
 * caller instead of opening it.
 */
public class NoteListPickerFragment extends NoteListFragment {

    /** The main-thread handler that the result is posted on. */
    final Handler handler = mHandler;

    /** The list data that the picked row is read from. */
    NoteListHelper noteListHelper;

    @Override
    public void handleAdapterItemClick(View view, int position, long id) {
        noteListHelper = noteAdapter;
        if (noteListHelper == null || position < 0 || position >= noteListHelper.getCount()) {
            return;
        }
        // The resource lookup reads the database, so the result is built off the main thread.
        new Thread(new PickerResultRunnable(this, position)).start();
    }
}
