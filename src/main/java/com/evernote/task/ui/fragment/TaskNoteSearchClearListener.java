/*
 * Empties the search box on click; the fragment's text watcher then reruns the search and hides
 * the clear button.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class TaskNoteSearchClearListener implements View.OnClickListener {
  final TaskNoteSearchFragment fragment;

  TaskNoteSearchClearListener(TaskNoteSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.searchEditText.setText("");
  }
}
