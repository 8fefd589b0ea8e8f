/*
 * Sends a tapped note back to the search screen. It hands the note to the binder's listener, cast
 * to TaskNoteSearchFragment, which sets the result and finishes.
 */
package com.evernote.task.ui.binder;

import android.view.View;

import com.evernote.search.model.RecentNote;
import com.evernote.task.ui.fragment.TaskNoteSearchFragment;

class TaskNoteSearchItemClickListener implements View.OnClickListener {
  final TaskNoteSearchItemBinder binder;
  final RecentNote note;

  TaskNoteSearchItemClickListener(TaskNoteSearchItemBinder binder, RecentNote note) {
    this.binder = binder;
    this.note = note;
  }

  @Override
  public void onClick(View v) {
    // With no listener set, the tap does nothing.
    if (binder.selectListener != null) {
      ((TaskNoteSearchFragment) binder.selectListener).returnSelectedNote(note);
    }
  }
}
