/*
 * Collects the outcome of one multi-note run: the account, the kind of task, the guids split into
 * succeeded and failed in the order added, and a running count of notes handled.
 */
package com.evernote.asynctask;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.List;

/** The outcome of a MultiNoteAsyncTask: which notes it did, which failed, and how many it tried. */
public class MultiNoteTaskResult {

    public final AbstractAccount account;
    public final MultiNoteAsyncTask.TaskType taskType;
    public final List<String> succeeded = new ArrayList<>();
    public final List<String> failed = new ArrayList<>();
    /**
     * Left mutable so the task can count up while it works; the delete task starts it at 0 and
     * adds one per map entry.
     */
    public int processedCount;

    public MultiNoteTaskResult(AbstractAccount account, MultiNoteAsyncTask.TaskType taskType, int processedCount) {
        this.account = account;
        this.taskType = taskType;
        this.processedCount = processedCount;
    }

    public void addSucceeded(String guid) {
        succeeded.add(guid);
    }

    public void addFailed(String guid) {
        failed.add(guid);
    }
}
