/*
 * Background task that moves reminders down so a note's reminder can go to the top. It first asks
 * the fragment to bulk-move reminders at or below reminderTime. Then, with editing of the note
 * locked, it moves the note's reminders to the TOP position and broadcasts that the view order
 * changed. Last, it posts to the main handler to decrement the fragment's shared loadCounter.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ReminderUtil;

import app.text.TextHelpers;

class BulkReminderMoveRunnable implements Runnable {


    final NoteListFragment fragment;
    final long reminderTime;
    final String noteTitle;
    final String notebookGuid;
    final String noteGuid;


    BulkReminderMoveRunnable(NoteListFragment fragment, long reminderTime, String noteTitle, String notebookGuid, String noteGuid) {
        this.fragment = fragment;
        this.reminderTime = reminderTime;
        this.noteTitle = noteTitle;
        this.notebookGuid = notebookGuid;
        this.noteGuid = noteGuid;
    }


    @Override
    public void run() {
        if (NoteListFragment.bulkReminderEnabled) {
            TaggedLogger taggedLogger = NoteListFragment.LOG5;
            TextHelpers.logAppendedError(TextHelpers.newBuilderWith("bulk moving reminders down if they are <= ").append(reminderTime).append(" for ").append(noteTitle).append(" and linked nb: "), notebookGuid, taggedLogger, null);
        }
        // The offset of -5000 is the same step that is subtracted from reminderTime below.
        fragment.bulkMoveReminders(noteTitle, notebookGuid, reminderTime, true, -5000);
        try {
            // Example: a reminderTime of 100000 gives 95000, which is passed as both time
            // arguments of moveReminders.
            long time = reminderTime - 5000;
            // The lock is released in the finally block even when the move throws. A failed unlock
            // is only logged at debug level.
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            ReminderAsyncTask.moveReminders(Evernote.getAppContext(), fragment.getAccount(), noteGuid, notebookGuid, ReminderAsyncTask.Position.TOP, false, false, time, noteGuid, time);
            ReminderUtil.sendViewOrderChangedBroadcast(Evernote.getAppContext());
        } finally {
            try {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            } catch (Exception e) {
                NoteListFragment.LOG5.debug("note " + noteGuid + "should have been locked but wasn't", e);
            }
        }
        fragment.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NoteListFragment noteListFragment = fragment;
                // The counter changes on the main thread. The refresh through
                // onWindowFocusChanged(false) runs only when the counter reaches zero and the
                // fragment is still attached.
                noteListFragment.loadCounter--;
                if (fragment.loadCounter == 0 && fragment.isAttachedToActivity()) {
                    fragment.onWindowFocusChanged(false);
                }
            }
        });
    }
}
