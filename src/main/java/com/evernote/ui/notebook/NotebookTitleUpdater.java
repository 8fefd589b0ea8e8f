package com.evernote.ui.notebook;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

/**
 * Saves an edited title value only when it is non-empty and differs from the original.
 */
class NotebookTitleUpdater implements Consumer<Object> {
    final NotebookFragment.NotebookTitleEditor listener;
    final String originalValue;
    final String key;

    NotebookTitleUpdater(NotebookFragment.NotebookTitleEditor notebookTitleEditor, String originalValue, String key) {
        this.listener = notebookTitleEditor;
        this.originalValue = originalValue;
        this.key = key;
    }

    @Override
    public void accept(Object obj) throws Exception {
        String newValue = (String) obj;
        if (!TextUtils.isEmpty(newValue) && !newValue.equals(this.originalValue)) {
            // Locks on the editor so concurrent updates are applied one at a time; the pending
            // notebook is applied only when the update reports success.
            synchronized (this.listener) {
                if (this.listener.updatePendingGuid(this.key, newValue)) {
                    this.listener.applyPendingNotebook();
                }
            }
        }
    }
}
