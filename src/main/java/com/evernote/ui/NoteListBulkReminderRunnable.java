/*
 * Moves reminders in bulk off the UI thread, then places one note's reminder within the shifted
 * range. The fragment's bulkMoveReminders handles reminders at or after reminderTime with a step
 * of 5000. The note is then locked for editing while its reminder is moved to the top and a
 * view-order broadcast is sent, and the lock is released in a finally block. Last, the fragment's
 * load counter is decremented on the main thread.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.util.ReminderUtil;

import java.io.IOException;

class NoteListBulkReminderRunnable implements Runnable {

    NoteListBulkReminderRunnable(NoteListFragment fragment, long time, String notebookGuid, String LinkedNotebook, String noteGuid) {
        this.fragment = fragment;
        reminderTime = time;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookName = LinkedNotebook;
        this.noteGuid = noteGuid;
    }

    final NoteListFragment fragment;
    final String linkedNotebookName;
    final String noteGuid;
    final String notebookGuid;
    final long reminderTime;

    @Override
    public void run() {
        if (NoteListFragment.DEBUG) {
            NoteListFragment.LOGGER.error("bulk moving reminders up if they are >= " + this.reminderTime + " for " + this.notebookGuid + " and linked nb: " + this.linkedNotebookName, null);
        }
        this.fragment.bulkMoveReminders(this.notebookGuid, this.linkedNotebookName, this.reminderTime, false, 5000);
        try {
            // The target is the last value inside the 5000 window; for a reminderTime of 100000 it
            // is 104999.
            long l = this.reminderTime + 5000L - 1L;
            EditingSessionManager.getInstance().lockEditing(this.noteGuid);
            ReminderAsyncTask.Position position = ReminderAsyncTask.Position.TOP;
            ReminderAsyncTask.moveReminders(Evernote.getAppContext(), this.fragment.getAccount(), this.noteGuid, this.linkedNotebookName, position, false, false, l, this.noteGuid, l);
            ReminderUtil.sendViewOrderChangedBroadcast(Evernote.getAppContext());
        } finally {
            try {
                // Unlocking runs even if the move fails, and an IOException here is only logged.
                EditingSessionManager.getInstance().unlockEditing(this.noteGuid);
            } catch (IOException e) {
                NoteListFragment.LOGGER.debug("note " + this.noteGuid + "should have been locked but wasn't", e);
            }
        }
        this.fragment.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                // The counter is decremented even after detachment so it stays balanced; the focus
                // refresh runs only when it reaches 0 and the fragment is still attached.
                --fragment.loadCounter;
                if (!fragment.isAttachedToActivity()) {
                    return;
                }
                if (fragment.loadCounter == 0) {
                    fragment.onWindowFocusChanged(false);
                }
            }
        });
    }

}
