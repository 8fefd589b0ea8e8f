package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.account.ServiceLevel;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookDialog;
import com.evernote.ui.NotebookDialog.NotebookDialogOrigin;
import com.evernote.ui.notebook.NotebookQuery.NotebookViewState;
import com.evernote.util.AppLocator;
import com.evernote.util.DialogHelper;
import app.text.TextHelpers;
import app.util.BroadcastUtils;
import com.obnevio.voicenote.R;

/**
 * Collects, validates and submits notebook create or rename input from a fragment, and shows the
 * matching limit and validation dialogs.
 */
public class NotebookSubmitHelper {

    protected static final TaggedLogger LOG;
    private AbstractAccount account;
    private EvernoteFragment fragment;
    private Handler handler;
    private Activity activity;
    private boolean offlineRestricted = false;

    static {
        String simpleName = NotebookSubmitHelper.class.getSimpleName();
        LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    public NotebookSubmitHelper(EvernoteFragment fragment, AbstractAccount account) {
        this.account = account;
        this.fragment = fragment;
        this.activity = fragment.mActivity;
        handler = new Handler(Looper.getMainLooper());
        // Any account that is not local-only is treated as offline-restricted. That flag both
        // turns on name watching in the dialog and blocks local-only submissions for non-linked
        // notebooks.
        offlineRestricted = !this.account.isLocalOnly();
    }

    // show an error dialog
    // titleRid: 0 for a notebook, otherwise a stack; msgRid: 0 blank, 1 too long, 2 invalid, 3 already exists
    public static Dialog createErrorDialog(Activity activity, int titleRid, int msgRid) {
        // Message codes with no case (for example 0 on a stack title) leave the dialog with a
        // title and no message.
        AlertDialog.Builder builder = DialogHelper.createPaddedDialogBuilder(activity);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (titleRid == 0) {
            builder.setTitle(R.string.invalid_nb_title);
            switch (msgRid) {
            case 0:
                builder.setMessage(R.string.blank_nb_msg);
                break;

            case 3:
                builder.setMessage(R.string.exists_nb_msg);
                break;

            case 2:
                builder.setMessage(R.string.invalid_nb_msg);
                break;

            case 1:
                builder.setMessage(R.string.long_nb_msg);
                break;
            }
        } else {
            builder.setTitle(R.string.invalid_stack_title);
            switch (msgRid) {
            case 3:
                builder.setMessage(R.string.exists_stack_msg);
                break;

            case 2:
                builder.setMessage(R.string.invalid_stack_msg);
                break;

            case 1:
                builder.setMessage(R.string.long_stack_msg);
                break;
            }
        }
        return builder.create();
    }

    // shows the notebook limit dialog and returns true, unless the user is logged out or below the checked limits
    public boolean checkLimits(boolean checkIfExists, boolean asLocalOnlyNotebook) {
        if (!account.isLoggedIn()) {
            LOG.warn("user logged out", null);
            return false;
        }
        if (checkIfExists) {
            // check if max nbs created already
            int notebookCount;
            try {
                notebookCount = account.getLinkedProvider().getNotebookCount();
            } catch (Exception e) {
                return false;
            }
            // The limit is reached once the count equals the maximum. With a maximum of 250, the
            // 250th existing notebook already triggers the dialog.
            if (notebookCount < account.getSessionInfo().getMaxNotebooks()) {
                return false;
            }
        }
        // The offline check runs even when checkIfExists is false, but only for local-only
        // notebooks on sessions that have an offline limit.
        if (account.getSessionInfo().hasOfflineNotebookLimit() && asLocalOnlyNotebook) {
            // check if max offline nbs created already
            if (account.getLinkedProvider().getOfflineNotebookCount() < account.getSessionInfo().getMaxOfflineNotebooks()) {
                return false;
            }
        }
        // This may be called off the UI thread, so the dialog is posted to it. The return value is
        // immediate and does not wait for the dialog.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fragment.betterShowDialog(85);
            }
        });
        return true;
    }

    /**
     * Creates a notebook dialog.
     * @param workspaceGuid the guid of the workspace where the notebook will be create, only matters if newNotebook
     *                      is true
     * @param newNotebook if true we are going to create a new Notebook, if false, we are going to change the values of
     *                    the {@code notebook} passed as argument
     * @param notebook the notebook representation, only matters if newNotebook if false
     * @param listener the method which will be invoked once the notebook is saved
     * @param saveAction save implementation
     * @return the dialog created by {@link NotebookDialog}.
     */
    public Dialog showNotebookDialog(final String workspaceGuid,
            boolean newNotebook,
            NotebookViewState notebook,
            final NotebookNameListener listener,
            @NonNull SaveNotebookAction saveAction) {
        // The notebook argument is dropped for new notebooks, so a stale view state cannot turn a
        // create into an edit.
        if (newNotebook) {
            notebook = null;
        }
        NotebookDialog dialog = new NotebookDialog(fragment.mActivity, account,
                NotebookDialogOrigin.NOTEBOOK_LIST_FRAGMENT);
        dialog.setFragment(fragment);
        dialog.setWorkspaceId(workspaceGuid);
        dialog.setNewNotebook(newNotebook);
        dialog.setNotebook(notebook);
        dialog.setWatchNameChanges(offlineRestricted);

        return dialog
                .createDialog(new NotebookDialog.NotebookDialogCallback() {

                    @Override
                    public void setSubmitting(boolean isSubmitting) {
                        // Window-focus changes are only passed on while attached, because a
                        // detached fragment has no window to update.
                        if (fragment.isAttachedToActivity()) {
                            fragment.onWindowFocusChanged(isSubmitting);
                        }
                    }

                    @Override
                    public void onFinished(boolean watchNameChanges) {
                        if (newNotebook) {
                            // Dialog id 81 is the create dialog and 78 is the edit dialog, and
                            // they must match the ids used when the dialog was shown.
                            fragment.betterRemoveDialog(81);
                        } else {
                            fragment.betterRemoveDialog(78);
                        }
                    }

                    @Override
                    public boolean checkNameExists(boolean checkIfExists, boolean asLocalOnlyNotebook) {
                        return checkLimits(checkIfExists, asLocalOnlyNotebook);
                    }

                    @Override
                    public void onSubmit(final NotebookViewState notebook, final String workspaceId,
                                         final String nameInput, final boolean watchNameChanges,
                                         final boolean asLocalOnlyNotebook, final boolean isBusiness,
                                         final boolean isLinked, final boolean offline) {
                        // run the submission on the main thread
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                boolean isNewNotebook = false;
                                try {
                                    // submitNotebook shows error dialogs and reads fragment state,
                                    // which is why the work is posted to the main looper.
                                    isNewNotebook = submitNotebook(workspaceId, notebook,
                                            nameInput, watchNameChanges, asLocalOnlyNotebook,
                                            isBusiness, isLinked, offline, listener, saveAction);
                                } finally {
                                    // The finally block always closes the dialog and clears the
                                    // submitting state, even when validation fails or saving
                                    // throws.
                                    onFinished(watchNameChanges);
                                    setSubmitting(false);
                                    if (OfflineNotebooksTest.isPromptAfterCreation()) {
                                        LOG.debug("submitNotebook - flagging for showing offline notebook dialog after creation", null);
                                        AppPrefs.showOfflineNotebookDialogAfterCreation.setValue(Boolean.TRUE);
                                    } else {
                                        // The upsell flag is set only for a basic, non-business
                                        // user who has just created a notebook and has at least
                                        // three, and only if the upsell has not been seen yet.
                                        if (account.getSessionInfo().getServiceLevel() == ServiceLevel.BASIC
                                                && !isBusiness && isNewNotebook && !AppPrefs.offlineNotebooksUpsellSeen.getValue()
                                                && account.getLinkedProvider().getNotebookCount() >= 3) {
                                            LOG.debug("submitNotebook - flagging for showing offline notebook upsell dialog", null);
                                            AppPrefs.offlineNotebooksUpsellActivatedFor3rdNb.setValue(Boolean.TRUE);
                                        } else if (OfflineNotebooksTest.isPromptAfterCreation()) {
                                            AppPrefs.showOfflineNotebookDialogAfterCreation.setValue(Boolean.TRUE);
                                        }
                                    }

                                    // The rename broadcast fires only when a notebook was passed
                                    // in and its new name was accepted and queued for saving.
                                    if (notebook != null && activity != null && isNewNotebook) {
                                        BroadcastUtils broadcastUtils = null;
                                        broadcastUtils.sendOrderedEvernoteBroadcast(
                                                activity,
                                                new Intent("com.obnevio.voicenote.action.NOTEBOOK_RENAMED")
                                                        .putExtra("notebook_guid",
                                                                notebook.guid)
                                                        .putExtra("notebook_new_name",
                                                                nameInput));
                                    }
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Creates a notebook create dialog. Prompts user for the new notebook name and
     * options.
     *
     * @param newNotebook
     *            if true a new notebook is created, otherwise {@code notebook} is edited
     */
    public Dialog showCreateDialog(boolean newNotebook, NotebookViewState notebook,
            NotebookNameListener callback) {
        // Create and edit both go through the shared default save action, which enqueues a service
        // intent. Workspace is null here, so the save action looks it up for existing business
        // notebooks.
        return showNotebookDialog(null, newNotebook, notebook, callback, saveAction);
    }

    /**
     * Displays an error dialog with custom error messages.
     *
     * @param errorType
     *            create a notebook, or stack?
     * @param errorRid
     *            what type of error?
     */
    public void showValidationError(int errorType, int errorRid) {
        // A detached fragment has no usable activity window, so the error is dropped rather than
        // shown.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        Dialog errorDialog = createErrorDialog(activity, errorType, errorRid);
        errorDialog.show();
    }

    /**
     * Calls service to modify or create a notebook
     *
     * @param workspaceGuid the guid of the workspace
     * @param notebook the (nullable) notebook to modify or rename
     * @param nameInput the name
     * @param watchNameChanges if true the notebook's old values are ignored and the listener is notified
     * @param asLocalOnlyNotebook checked together with the offline restriction
     * @param isBusiness whether the notebook is a business notebook
     * @param isLinked whether the notebook is linked
     * @param offline whether the notebook is kept offline
     * @param listener the {@link NotebookNameListener} to be invoked once the notebook is saved
     * @param saveAction implementation of save notebook
     * @return true the notebook is being saved successfully, false otherwise
     */
    protected boolean submitNotebook(final String workspaceGuid,
            NotebookViewState notebook,
            String nameInput,
            boolean watchNameChanges,
            boolean asLocalOnlyNotebook,
            boolean isBusiness,
            boolean isLinked,
            boolean offline,
            NotebookNameListener listener, SaveNotebookAction saveAction) {
        String stackName = null;
        String oldName = null;
        String notebookGuid = null;
        // When watchNameChanges is set, the old name, stack and guid are ignored. A null guid is
        // then passed to save, so the call behaves like a create.
        if ((notebook != null) && !watchNameChanges) {
            oldName = notebook.name;
            stackName = notebook.stackName;
            notebookGuid = notebook.guid;
        }
        // validation checks begin here
        if (TextUtils.isEmpty(nameInput)) {
            showValidationError(0, 0);
            return false;
        }
        // This cap repeats what the pattern below enforces (1 + 98 + 1 = 100 characters) so that
        // long names get their own message.
        if (nameInput.length() > 100) {
            showValidationError(0, 1);
            return false;
        }
        // The first and last characters may not be control or space-separator characters. Inner
        // characters may be spaces but not line or paragraph separators. A one-character name like
        // "a" passes.
        if (!TextHelpers.matchesPattern("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", nameInput)) { // no leading or trailing whitespace, no control characters
            showValidationError(0, 2);
            return false;
        }
        // ok, we think the new name is valid. If it is equal to the old one, just return
        if (nameInput.equals(oldName)) {
            return false;
        }
        // Error code 3 shows the "already exists" message, even though this branch is about a
        // local-only notebook on a restricted account.
        if ((offlineRestricted && asLocalOnlyNotebook)
                && !isLinked) {
            showValidationError(0, 3);
            return false;
        }
        // all checks done, start creating/updating the notebook
        saveAction.save(account, notebookGuid, nameInput, stackName, isBusiness,
                isLinked, offline, workspaceGuid);
        // The listener is notified right after the save is queued, before the service has saved
        // anything.
        if (watchNameChanges && listener != null) {
            listener.onNameChanged(nameInput, isBusiness);
        }
        // A true result means only that the save was queued, which the upsell check depends on.
        return true;
    }

    /**
     * Implementation callback to save the notebook
     */
    public interface SaveNotebookAction {
        void save(AbstractAccount account,
                String notebookGuid,
                String newName,
                String stackName,
                boolean isBusiness,
                boolean isLinked,
                boolean offline,
                String workspaceGuid);
    }

    public interface NotebookNameListener {

        void onNameChanged(String name, boolean isBusiness);
    }

    /**
     * Default save action, which hands the work to the background service through an intent.
     */
    private static final SaveNotebookAction saveAction = new SaveNotebookAction() {

        @Override
        public void save(AbstractAccount account,
                String notebookGuid,
                String newName,
                String stackName,
                boolean isBusiness,
                boolean isLinked,
                boolean offline,
                String workspaceGuid) {
            final Intent intent = new Intent("com.obnevio.voicenote.action.SAVE_NOTEBOOK");
            AppLocator.accountManager().putAccountInIntent(intent, account);
            intent.putExtra("guid", notebookGuid);
            intent.putExtra("name", newName);
            intent.putExtra("stack", stackName);
            intent.putExtra("is_business", isBusiness);
            intent.putExtra("is_linked", isLinked);
            intent.putExtra("offline", offline);

            // An explicit workspace wins. Otherwise the workspace of an existing business notebook
            // is looked up through its linked guid.
            if (!TextUtils.isEmpty(workspaceGuid)) {
                intent.putExtra("workspace", workspaceGuid);
            } else if (notebookGuid != null && isBusiness) {
                // only an existing business notebook needs its workspace guid looked up
                final AbstractAccount lookupAccount = account;
                final String lookupGuid = notebookGuid;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String guid = lookupAccount.getLinkedProvider().getLinkedNotebookGuid(lookupGuid);
                        // blockingGet blocks this background thread, not the calling thread.
                        String notebookWorkspaceGuid = (String) lookupAccount.getLinkedProvider().getWorkspaceGuid(guid).blockingGet();
                        if (notebookWorkspaceGuid != null) {
                            intent.putExtra("workspace", notebookWorkspaceGuid);
                        }
                        EvernoteService.enqueueIntent(intent);
                    }
                }).start();
                return;
            }

            EvernoteService.enqueueIntent(intent);
        }
    };
}
