package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.ReminderUtil;

/**
 * Changes the reminder of one note (personal, or linked when a linked notebook guid is given) in
 * the background: its due date, done state, or the reminder itself. The note row is marked dirty;
 * with broadcast the change is announced, with sync a sync is asked for. The callback, if any,
 * hears the outcome on the UI thread.
 */
public class ReminderAsyncTask implements AsyncTaskCallback<Object> {

    private static final TaggedLogger LOG = TaggedLogger.forClass(ReminderAsyncTask.class);

    private final Context context;
    private final AbstractAccount account;
    private final String noteGuid;
    private final String linkedNotebookGuid;
    private final AsyncCallback<Object> callback;
    private final ContentValues values = new ContentValues();
    private boolean broadcast;
    private boolean sync;

    public ReminderAsyncTask(Context context, AbstractAccount account, String noteGuid, String linkedNotebookGuid,
                             AsyncCallback callback) {
        this.context = context;
        this.account = account;
        this.noteGuid = noteGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
    }

    /** Where a moved reminder goes in the gap that the list opened for it. */
    public enum Position {
        /** First of the gap: the note's reminder takes the order time given for it. */
        TOP
    }

    /**
     * Gives the note's reminder its new place in the reminder order (task_date) on this thread;
     * the list has shifted the other reminders out of the way before, so at TOP it takes the order
     * time given. The anchor is the note it is placed against (the callers place a note against
     * itself, at the same time).
     */
    public static void moveReminders(Context context, AbstractAccount account, String noteGuid, String linkedNotebookGuid,
                                     Position position, boolean broadcast, boolean sync, long orderTime,
                                     String anchorGuid, long anchorTime) {
        ReminderAsyncTask task = new ReminderAsyncTask(context, account, noteGuid, linkedNotebookGuid, null);
        task.values.put("task_date", orderTime);
        task.broadcast = broadcast;
        task.sync = sync;
        try {
            task.doInBackground();
        } catch (Exception e) {
            LOG.error("moveReminders - " + noteGuid + " against " + anchorGuid, e);
        }
    }

    /** Marks the note's reminder done now. */
    public static void completeReminder(Context context, AbstractAccount account, String noteGuid, String linkedNotebookGuid,
                                        boolean broadcast, boolean sync) {
        new ReminderAsyncTask(context, account, noteGuid, linkedNotebookGuid, null).markDone(broadcast, sync);
    }

    /** Sets the due date and clears the done state; unless keepOrder, the reminder also moves to the top (set now). */
    public void changeDueDate(long dueDate, boolean broadcast, boolean sync, boolean keepOrder) {
        values.put("task_due_date", dueDate);
        values.putNull("task_complete_date");
        if (!keepOrder) {
            values.put("task_date", System.currentTimeMillis());
        }
        start(broadcast, sync);
    }

    /** Clears the due date and done state; unless keepOrder, the reminder itself goes too. */
    public void removeReminder(boolean broadcast, boolean sync, boolean keepOrder) {
        values.putNull("task_due_date");
        values.putNull("task_complete_date");
        if (!keepOrder) {
            values.putNull("task_date");
        }
        start(broadcast, sync);
    }

    public void markDone(boolean broadcast, boolean sync) {
        values.put("task_complete_date", System.currentTimeMillis());
        start(broadcast, sync);
    }

    public void markUndone(boolean broadcast, boolean sync) {
        values.putNull("task_complete_date");
        start(broadcast, sync);
    }

    private void start(boolean broadcast, boolean sync) {
        this.broadcast = broadcast;
        this.sync = sync;
        new GenericAsyncTask<>(this).start(null);
    }

    @Override
    public Object doInBackground() throws Exception {
        Uri uri = linkedNotebookGuid != null ? NoteProviderUris.LinkedNotes.linkedNotes : NoteProviderUris.Notes.notes;
        values.put("dirty", true);
        int rows = account.getSyncStateProvider().update(uri, values, "guid=?", new String[]{noteGuid});
        LOG.debug("doInBackground - updated reminder of " + noteGuid + ", rows = " + rows, null);
        if (broadcast) {
            ReminderUtil.sendReminderUpdatedBroadcast(context, noteGuid);
        }
        if (sync) {
            SyncService.requestSync(context, null, "ReminderAsyncTask");
        }
        return rows;
    }

    @Override
    public void onPostExecute(Exception error, Object result) {
        if (callback != null) {
            callback.onResult(error, result);
        }
    }

    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
