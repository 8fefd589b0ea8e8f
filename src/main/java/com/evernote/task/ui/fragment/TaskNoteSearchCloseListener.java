/*
 * Cancels the picker from the close icon. It sets RESULT_CANCELED with no data and then finishes
 * the host activity, so no note is returned.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.view.View;

class TaskNoteSearchCloseListener implements View.OnClickListener {
  final TaskNoteSearchFragment fragment;

  TaskNoteSearchCloseListener(TaskNoteSearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    TaskNoteSearchFragment.setResultFromListener(fragment, Activity.RESULT_CANCELED, null);
    fragment.finishActivity();
  }
}
