/*
 * Wraps one createSharedNotebook call on the given session and spec as a Callable, so the call can
 * run wherever a Callable is accepted and its result is returned as a plain Object.
 */
package com.evernote.ui.helper;

import com.evernote.api.share.SharedNotebookSpec;
import com.evernote.ui.notebook.NotebookSyncSession;

import java.util.concurrent.Callable;

final class NotebookLoadTask implements Callable {

    final NotebookSyncSession notebook;
    final SharedNotebookSpec request;

    NotebookLoadTask(NotebookSyncSession notebook, SharedNotebookSpec request) {
        this.notebook = notebook;
        this.request = request;
    }

    @Override
    public Object call() throws Exception {
        return notebook.createSharedNotebook(request);
    }
}
