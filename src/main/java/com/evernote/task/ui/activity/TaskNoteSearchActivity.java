/*
 * Opens the note picker screen and hosts TaskNoteSearchFragment in it. createIntent stores the
 * given note GUIDs under the same key the fragment reads from its arguments. Pin lock is turned
 * off for this screen.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.TaskNoteSearchFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

import java.util.ArrayList;

public class TaskNoteSearchActivity extends EvernoteFragmentActivity {
  public static Intent createIntent(Context context, ArrayList<String> originNoteGuids) {
    Intent intent = new Intent(context, TaskNoteSearchActivity.class);
    intent.putStringArrayListExtra("extra_origin_task_note_guid", originNoteGuids);
    return intent;
  }

  @Override
  public EvernoteFragment createFragment() {
    return new TaskNoteSearchFragment();
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }
}
