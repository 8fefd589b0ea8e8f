/*
 * Runnable that tells the note list fragment's adapter that its data changed, so the list redraws.
 */
package com.evernote.ui;

import android.widget.BaseAdapter;

class AdapterRefreshRunnable implements Runnable {


    final NoteListFragment.NoteListAdapterHolder holder;


    AdapterRefreshRunnable(NoteListFragment.NoteListAdapterHolder holder) {
        this.holder = holder;
    }


    @Override // java.lang.Runnable
    public void run() {
        BaseAdapter baseAdapter = holder.fragment.noteListAdapter;
        // The adapter can still be null, and then the run does nothing.
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
