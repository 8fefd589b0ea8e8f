/*
 * Builds the publish screen from the notebook guid in its launching intent, then starts two
 * background threads: one runs LoadBusinessNotebookRunnable, and the other opens a
 * NotebookSyncSession for the guid and reads the business notebook from it. Results go back to the
 * main thread through NotebookRefreshRunnable or PublishFailureRunnable, and the helper classes
 * reach this activity's package-private fields and getNotebookLoader. Publish reads the
 * description from the edit field on the main thread and hands it to PublishNotebookRunnable on a
 * new thread.
 */
package com.evernote.ui.notebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.evernote.account.ItemMeta;
import com.evernote.edam.type.SharePrivilege;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sharing.PermissionsSpinner;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.voicenote.R;

/**
 * Publishes a business notebook to the business: its description and the privilege that members
 * get. The notebook and its name load off the main thread (dialog 1277 shows meanwhile; a failed
 * load closes the screen); Publish saves through PublishNotebookRunnable (dialog 1281 on failure).
 */
public class NotebookPublishedActivity extends EvernoteActivity {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(NotebookPublishedActivity.class);

    public static final String EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID";

    /**
     * Both ids are passed to betterShowDialog and matched in buildDialog.
     */
    private static final int DIALOG_LOADING = 1277;
    private static final int DIALOG_PUBLISH_FAILED = 1281;

    String notebookGuid;
    String notebookName;
    ItemMeta businessNotebook;
    SharePrivilege sharedNotebook;
    EditText descriptionEdit;
    PermissionsSpinner permissionsSpinner;
    /**
     * publish ignores taps while this is false.
     */
    boolean loaded;
    /**
     * Volatile so that a change made on another thread is seen by the check in publish on the main
     * thread.
     */
    volatile boolean saving;
    private NotebookSyncSession notebookLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notebookGuid = getIntent().getStringExtra(EXTRA_NOTEBOOK_GUID);
        // Without a guid there is nothing to load, so the activity closes before inflating its
        // layout, and the return skips every later step.
        if (notebookGuid == null) {
            finish();
            return;
        }
        setContentView(R.layout.notebook_published_activity);
        descriptionEdit = findViewById(R.id.description);
        permissionsSpinner = findViewById(R.id.permissions_spinner);
        permissionsSpinner.setOnPermissionSelectedListener(new PermissionSelectListener(this));
        findViewById(R.id.publish).setOnClickListener(v -> publish());
        // Shown before either thread starts, so it is up before any result can arrive; buildDialog
        // makes it non-cancelable.
        betterShowDialog(DIALOG_LOADING);
        new Thread(new LoadBusinessNotebookRunnable(this)).start();
        new Thread(() -> {
            try {
                // Passes true where NotebookShareActivity passes its linked flag; the session is
                // kept for getNotebookLoader.
                notebookLoader = new NotebookSyncSession(this, getAccount(), notebookGuid, true);
                businessNotebook = notebookLoader.getNotebook();
                runOnUiThread(new NotebookRefreshRunnable(this));
            } catch (Exception e) {
                LOG.error("couldn't load the business notebook", e);
                // Any exception from opening the session or reading the notebook takes this path,
                // posted to the main thread like the success path.
                runOnUiThread(new PublishFailureRunnable(this));
            }
        }).start();
    }

    NotebookSyncSession getNotebookLoader() {
        return notebookLoader;
    }

    /** Saves the description and privilege once the notebook has loaded; one save at a time. */
    private void publish() {
        if (!loaded || saving) {
            return;
        }
        saving = true;
        // The text is read here on the main thread because views are not touched from the save
        // thread.
        new Thread(new PublishNotebookRunnable(this, descriptionEdit.getText().toString())).start();
    }

    @Override
    public String getTitleText() {
        // Returns null until a non-empty name is known.
        return TextUtils.isEmpty(notebookName) ? null : notebookName;
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case DIALOG_LOADING: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading));
                dialog.setCancelable(false);
                return dialog;
            }
            case DIALOG_PUBLISH_FAILED:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.operation_failed)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            default:
                return super.buildDialog(id);
        }
    }
}
