/*
 * Builds an unshown AlertDialog holding a single-line name field and an offline checkbox, for
 * creating or renaming a notebook. The setters configure the dialog and must run before
 * createDialog, because the notebook and the button label are read while the dialog is built. The
 * click handlers read the fields only when clicked. Cancel reports onFinished. The positive button
 * asks checkNameExists first, then either ends with onFinished or marks the owner as submitting
 * and hands the input to onSubmit.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.notebook.NotebookQuery.NotebookViewState;
import com.obnevio.voicenote.R;

/**
 * The dialog that names a new notebook or renames one, with its offline choice; the callback
 * checks the limits and does the saving.
 */
public class NotebookDialog {

    /** Where the dialog was opened from. */
    public enum NotebookDialogOrigin {
        NOTEBOOK_LIST_FRAGMENT
    }

    /** What the dialog's owner does with the input. */
    public interface NotebookDialogCallback {
        void setSubmitting(boolean isSubmitting);

        void onFinished(boolean watchNameChanges);

        /** True when a limit is reached (the owner then tells the user), so nothing is saved. */
        boolean checkNameExists(boolean checkIfExists, boolean asLocalOnlyNotebook);

        void onSubmit(NotebookViewState notebook, String workspaceId, String nameInput, boolean watchNameChanges,
                boolean asLocalOnlyNotebook, boolean isBusiness, boolean isLinked, boolean offline);
    }

    final Activity activity;
    final AbstractAccount account;
    final NotebookDialogOrigin origin;
    private EvernoteFragment fragment;
    private String workspaceId;
    private boolean newNotebook;
    private NotebookViewState notebook;
    private boolean watchNameChanges;

    public NotebookDialog(Activity activity, AbstractAccount account, NotebookDialogOrigin origin) {
        this.activity = activity;
        this.account = account;
        this.origin = origin;
    }

    public void setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public void setNewNotebook(boolean newNotebook) {
        this.newNotebook = newNotebook;
    }

    public void setNotebook(NotebookViewState notebook) {
        this.notebook = notebook;
    }

    public void setWatchNameChanges(boolean watchNameChanges) {
        this.watchNameChanges = watchNameChanges;
    }

    /**
     * Returns the dialog without showing it; the caller shows it. An empty or blank name is not
     * rejected here and reaches onSubmit as an empty string.
     */
    public Dialog createDialog(final NotebookDialogCallback callback) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        final CheckBox offlineBox = new CheckBox(activity);
        offlineBox.setText(R.string.access_notebooks_offline);
        // With no notebook set, the field starts empty and the box unchecked, which is the
        // new-notebook case.
        if (notebook != null) {
            nameInput.setText(notebook.name);
            offlineBox.setChecked(notebook.offlineFlag);
        }
        content.addView(nameInput);
        content.addView(offlineBox);

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.notebook)
                .setView(content)
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onFinished(watchNameChanges))
                .setPositiveButton(newNotebook ? R.string.create : R.string.rename, (dialog, which) -> {
                    // Surrounding spaces are dropped, so "  Work " is submitted as "Work".
                    String name = nameInput.getText().toString().trim();
                    boolean offline = offlineBox.isChecked();
                    // The check receives newNotebook as its first flag and always false for
                    // local-only. When it reports a limit, the dialog ends through onFinished and
                    // onSubmit is never called.
                    if (callback.checkNameExists(newNotebook, false)) {
                        callback.onFinished(watchNameChanges);
                        return;
                    }
                    // Runs before onSubmit, so the owner can show the save as in progress while it
                    // handles the submission.
                    callback.setSubmitting(true);
                    // Local-only and business are always false from this dialog. Linked comes from
                    // the edited notebook and is false when no notebook is set.
                    callback.onSubmit(notebook, workspaceId, name, watchNameChanges, false, false,
                            notebook != null && notebook.linked, offline);
                })
                .create();
    }
}
