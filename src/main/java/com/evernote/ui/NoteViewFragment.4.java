package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.clipper.WebClipUtils;
import com.evernote.context.ContextManager;
import com.evernote.enml.validator.EnmlRepairDialog;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.Draft;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.AppLocator;
import com.evernote.util.DialogHelper;
import com.evernote.util.Features;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.voicenote.R;

/**
 * Note viewer on a web view. Menu visibility here depends on flags that loadResourceInfo rebuilds
 * on every call and the page load then updates, so menus drawn before loading finishes show the
 * earlier state.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.Host {

    protected static final TaggedLogger LOG;

    /**
     * Holder for a rendered note body, its target URI and its length.
     */
    class ContentCache {
        public Uri targetUri;
        public String html;
        public long length;
    }

    /**
     * Once the page reports more than 25 percent progress, the checkbox script is injected for
     * notes that open straight into editing and have no content class. Below that point the page's
     * script functions may not exist yet.
     */
    class NoteChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }
            if (newProgress > 25) {
                // stateLock keeps the exit flag, autoEdit and noteData from changing between the
                // check and the script call. The call can repeat on later progress events, so the
                // script has to tolerate running more than once.
                synchronized (stateLock) {
                    if (!mbIsExited && autoEdit && TextUtils.isEmpty(noteData.getContentClass(0))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * State for one encrypted block. encrypt picks the alternate decryption routine over the
     * default one, and index is the block position handed back to the page script.
     */
    class DecryptResult {
        public String content;
        public String encryptedContent;
        public int index;
        String hint;
        public boolean encrypt;

        DecryptResult(String encryptedContent, int index, String hint, boolean encrypt) {
            this.encryptedContent = encryptedContent;
            this.index = index;
            this.hint = hint;
            this.encrypt = encrypt;
        }
    }

    private boolean hasLinkedImage;
    private int attachmentCount;
    protected EvernoteWebView webView;
    protected View bizCardView;
    protected boolean clippable;
    protected View secondaryView;
    protected ViewGroup container2;
    private MessageInviteInfo inviteInfo;
    private long lastUpdateTime;

    protected final LoadState loadState = new LoadState();

    protected DecryptResult decryptResult = null;

    protected String pendingUrl = null;
    protected boolean fitMode = true;
    protected boolean hasFinishedLoad = false;
    protected boolean contentVisible = false;
    protected boolean contentLoaded = false;

    protected Integer pendingDialogId = null;
    protected String pendingMessage = null;

    protected boolean isDecryptRequired = false;

    private boolean hasResources = false;
    protected long imageBytes = 0;
    private boolean canEdit = true;

    AsyncTask<Uri, Void, Uri> uriTask = null;

    protected GestureDetector gestureDetector = null;

    /**
     * The fit_to_screen title names the mode the item switches to. In fit mode it reads "full
     * size", and in full-size mode it reads "fit to screen".
     */
    @Override
    protected void updateMenuItem(Menu menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.slideshow:
                if (isDecryptRequired) {
                    item.setVisible(true);
                    item.setEnabled(contentVisible);
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.export_res:
                if (hasResources && !AppLocator.features().isEnabledGlobally()) {
                    item.setVisible(true);
                    item.setEnabled(contentVisible);
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.fit_to_screen:
                // In full-size mode visibility is left as it was, so the item keeps whatever
                // visibility it had before this call.
                if (hasFinishedLoad) {
                    if (fitMode) {
                        item.setVisible(true);
                        item.setTitle(R.string.full_size);
                    } else {
                        item.setTitle(R.string.fit_to_screen);
                    }
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.clip_again:
                item.setVisible(clippable);
                break;
            case R.id.full_screen:
                // The full_screen and full_screen_off items are mutually exclusive through
                // canHandle(). At most one of them is visible, and only while the controller is
                // both active and enabled.
                if (mActivity instanceof FullScreenController) {
                    final FullScreenController handler = (FullScreenController) mActivity;
                    item.setVisible(handler.isActive() && handler.isEnabled() && !handler.canHandle());
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.full_screen_off:
                if (mActivity instanceof FullScreenController) {
                    final FullScreenController handler = ((FullScreenController) mActivity);
                    item.setVisible(handler.isActive() && handler.isEnabled() && handler.canHandle());
                } else {
                    item.setVisible(false);
                }
                break;
            case R.id.create_task:
                if (!((Evernote) mActivity.getApplication()).isBlurTaskifySupported()) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                break;
            case R.id.print:
                if (!((Evernote) mActivity.getApplication()).isMotoPrintSupported2()) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                break;
            case R.id.add_to_contacts:
                // This case has no break on purpose. The base class still processes the item, and
                // it may change the visibility set here.
                if (!(bizCardView instanceof CardscanBizCardView)) {
                    item.setVisible(false);
                }
                // the item is then also handled by the base class
            default:
                super.updateMenuItem(menu, item);
                break;
        }
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * Dialog 313 blocks input until the reload ends, and reloadRunnable is removed so that no
     * scheduled reload overlaps this one. On failure both steps are undone and the user sees a
     * toast instead of a dialog that never closes.
     */
    @Override
    protected void reloadNote2() {
        try {
            EventTracker2.trackEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(313, R.string.updating_note);
            mHandler.removeCallbacks(reloadRunnable);
            getAccount().noteLoader().reload(getNoteId(), noteGuid, notebookGuid, linkedNotebookGuid, editable,
                    noteLockListener);
        } catch (Throwable e) {
            betterRemoveDialog(313);
            mHandler.removeCallbacks(reloadRunnable);
            ToastUtils.show(R.string.operation_failed, 1, 0);
            LOG.error("reloadNote() exception:", e);
        }
    }

    /**
     * The load state is cleared first so the reload does not start from a failed or partial state.
     */
    @Override
    protected void retryLoad() {
        loadState.reset2();
        reloadNote2();
    }

    /*
     * Builds the dialog for the given id; for some ids resId carries a string resource to show.
     */
    @Override
    public Dialog buildDialog(int id, final int resId) {
        switch (id) {
            // An indeterminate progress dialog that cannot be cancelled. It has to be removed in
            // code, as reloadNote2 does on failure.
            case 313: {
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(resId));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            }
            // Sync choice for a linked notebook. "Don't sync" starts checked, so pressing OK
            // without changing it writes nothing. Every way out of the dialog ends the activity.
            case 304:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                View layout = inflater.inflate(R.layout.sync_preferences_dialog, null);
                final RadioGroup selectionGroup = (RadioGroup) layout.findViewById(R.id.selection_group);
                final RadioButton dontSyncButton = (RadioButton) layout.findViewById(R.id.dont_sync);
                final RadioButton offlineSyncButton = (RadioButton) layout.findViewById(R.id.offline);
                // The offline option only shows when the account has the offline notebook feature.
                // Otherwise the user can choose between "don't sync" and "sync".
                if (AppLocator.features().isEnabledForAccount(Features.Feature.OFFLINE_NOTEBOOK, getAccount())) {
                    offlineSyncButton.setVisibility(View.VISIBLE);
                } else {
                    offlineSyncButton.setVisibility(View.GONE);
                }
                dontSyncButton.setChecked(true);
                builder.setView(layout);
                String name = getAccount().notebookHelper().getNotebookName(notebookGuid, true);
                builder.setTitle(String.format(mActivity.getString(R.string.sync_preference_title), name));
                final int initialCheckedId = selectionGroup.getCheckedRadioButtonId();
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int checkedRadioButtonId = selectionGroup.getCheckedRadioButtonId();
                        if (initialCheckedId != checkedRadioButtonId) {
                            // NONE is kept only when the checked id matches no known button.
                            NotebookPrivilege privilege = NotebookPrivilege.NONE;
                            switch (checkedRadioButtonId) {
                                case R.id.dont_sync:
                                    LOG.info("Don't Sync Chosen", null);
                                    privilege = NotebookPrivilege.NEVER;
                                    break;
                                case R.id.offline:
                                    LOG.info("Offline Chosen", null);
                                    privilege = NotebookPrivilege.ALL;
                                    break;
                                case R.id.sync:
                                    LOG.info("Sync Chosen", null);
                                    privilege = NotebookPrivilege.META;
                                    break;
                            }
                            ContentValues values = new ContentValues();
                            values.put("sync_mode", privilege.getValue());
                            // The sync mode is stored on the linked notebook row matched by guid,
                            // and a sync is then started. The reason string names the notebook and
                            // this class.
                            getAccount().providerWriter().update(
                                    NoteProviderUris.LinkedNotebooks.CONTENT_URI,
                                    values, "guid=?",
                                    new String[]{notebookGuid});
                            SyncService.startSync(Evernote.getAppContext(), null, new StringBuilder("notebook {")
                                    .append(notebookGuid)
                                    .append(
                                            "} not synced, ").append(getClass().getName())
                                    .toString());
                        }
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                return builder.create();
            case 302: {
                // Without a message resource no dialog is built, and null is returned.
                if (resId <= 0) {
                    return null;
                }
                // These errors mean the note cannot be shown at all. Dismissing the dialog by OK
                // or by cancel closes the activity. Any other error leaves the activity open.
                final boolean finish = (
                        resId == R.string.no_longer_have_access_to_note ||
                                resId == R.string.permission_denied ||
                                resId == R.string.note_not_found ||
                                resId == R.string.note_not_found_helpful ||
                                resId == R.string.webview_not_available);

                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.note_load_error)
                        .setMessage(resId)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(302);
                                if (finish) {
                                    finishActivity();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                LOG.d("onCancel", null);
                                if (finish) {
                                    finishActivity();
                                }

                            }
                        }).create();
            }
            // Repair choices for note content the ENML check rejected. Each choice removes this
            // dialog first. The revert choices show progress dialog 301 until the async task
            // reports back, and any failure closes the activity after a toast.
            case 312: {
                final EnmlRepairDialog dialog = new EnmlRepairDialog(mActivity);
                // A missing repair state is only queried here. A failure is logged and the dialog
                // is still built.
                if (enmlRepairState == null) {
                    try {
                        getAccount().noteHelper().queryRepairState(getNoteId(), noteGuid);
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                }
                String text = Evernote.getAppContext().getString(R.string.enml_error_usr_msg_no_title);
                Spanned spanned = Html.fromHtml(text);
                final TextView errorView = (TextView) dialog.findViewById(R.id.error_message);
                if (errorView != null) {
                    errorView.setText(spanned);
                }

                // "Revert to last" is hidden when no draft content exists, because there would be
                // nothing to revert to.
                if (!Draft.hasDraftContent(getAccount(), getNoteId(), noteGuid)) {
                    dialog.hideRevertToLast();
                }

                dialog.setListener(new EnmlRepairDialog.RepairListener() {

                    @Override
                    public void onLater() {
                        betterRemoveDialog(312);
                        finishActivity();
                    }

                    @Override
                    public void onRevertToLast() {
                        betterRemoveDialog(312);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new AsyncCallback() {

                                @Override
                                public void onResult(Exception exception, Object noteGuid) {
                                    // The callback may arrive after the fragment has detached. It
                                    // then does nothing, which leaves dialog 301 to go away with
                                    // the activity.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (exception != null) {
                                            // The error is rethrown so that task errors and reload
                                            // errors both reach the same toast-and-close handler.
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOG.error(e, null);
                                        ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                            showDialog(301);
                            enmlAsyncTask.revertToLastVersion(getNoteId(), noteGuid, true, null);
                        } catch (Exception e) {
                            LOG.error(e, null);
                            ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                            finishActivity();
                        }
                    }

                    @Override
                    public void onRevertToPlainText() {
                        betterRemoveDialog(312);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new AsyncCallback() {

                                @Override
                                public void onResult(Exception exception, Object noteGuid) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (exception != null) {
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOG.error(e, null);
                                        ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                            showDialog(301);
                            enmlAsyncTask.convertToPlainText(getAccount(), getNoteId(), noteGuid, true);
                        } catch (Exception e) {
                            LOG.error(e, null);
                            ToastUtils.show(R.string.operation_failed, 1, Gravity.CENTER);
                            finishActivity();
                        }

                    }
                });
                return dialog;
            }
            // Dialog 314 is a reclip menu. The tapped label is matched against localized strings.
            // The login item opens dialog 315, and any other item starts the clipper, tagged
            // "reclip_bad" for a bad article and "reclip_other" for the rest.
            case 314: {
                EventTracker2.trackPageView("/webclipper_reclip_dialog");

                final String[] items = mActivity.getResources().getStringArray(R.array.clip_again_items);
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String item = items[i];
                                if (item.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                                    betterRemoveDialog(314);
                                    betterShowDialog(315);
                                } else {
                                    String reason = item.equals(mActivity.getString(R.string.clip_again_bad_article))
                                            ?
                                            "reclip_bad" : "reclip_other";
                                    startClipper(reason);
                                }
                            }
                        }).create();
            }
            case 323:
                return DialogHelper.createTooltipDialog(mActivity, R.string.back_to_work_chat_from_note_tooltip_title);
            case 319:
                return ContextManager.showEducationDialog(mActivity, 0);
            case 318:
                return buildCoachMarkDialog();
            case 322:
                return buildWorkChatDialog();
        }
        return super.buildDialog(id, resId);
    }

    @Override
    protected void prepareNote() {
        // The title is taken before the base class prepares the note, so the base class sees it.
        noteTitle = noteData.getTitle(0);
        super.prepareNote();
    }

    /**
     * Decrypts the pending encrypted block off the UI thread and hands the block index to the page
     * script, which places the content.
     */
    @Override
    protected void decryptBlock(final String passphrase) {
        final AsyncTask<Void, Void, String> loader = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                showProgress(true);
            }

            @Override
            protected String doInBackground(Void... params) {
                // decryptResult is read once into a local, so a change on another thread cannot
                // split the null check from its use.
                if (isAttachedToActivity()) {
                    DecryptResult current = decryptResult;
                    if (current != null) {
                        if (current.encrypt) {
                            return EvernoteEncryption.decryptAlternate(current.encryptedContent, passphrase);
                        }

                        return EvernoteEncryption.decryptDefault(current.encryptedContent, passphrase);
                    }
                }
                // A detached fragment or an absent block both lead to a null result and clear
                // decryptResult. onPostExecute then skips the UI work.
                decryptResult = null;
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isAttachedToActivity()) {
                    if (decryptResult != null) {
                        showProgress(false);
                        // A null result means the passphrase failed. The pending dialog is shown
                        // again so the user can retry.
                        if (result == null) {
                            ToastUtils.show(R.string.failed_to_decrypt_content, 1, 0);
                            showPendingDialog();
                        } else {
                            decryptResult.content = result;
                            webView.loadUrl(new StringBuilder("javascript:replaceEncryptedBlockAtIndexWithContent(")
                                    .append(Integer.toString(decryptResult.index)).append(");")
                                    .toString());
                        }
                    }
                }
            }
        };

        // The task is started on the UI thread, so the AsyncTask callbacks run on the main thread
        // even if this method is called from elsewhere. The thread pool executor lets it run
        // alongside other tasks.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Appends a centered login button below the note body. The HTML goes inside a single-quoted
     * JavaScript string, so any quote in it would end that string early.
     */
    public void showMessageInWebView(int resId, String url) {
        String html = WebClipUtils.buildLoginButton(mActivity.getString(resId), url);
        StringBuilder builder = new StringBuilder(
                "javascript:(function() {var div = document.createElement('div');div.style.textAlign='center';div.style.marginTop='2em';div.innerHTML='");
        builder.append(html);
        builder.append("';document.body.appendChild(div);})();");
        webView.loadUrl(builder.toString());
    }

    @Override
    public void filterMenu(Menu menu) {

        refreshSkittle();
        // Nothing is changed when there is no menu or the visibility update reports false.
        if (menu == null || !updateMenuVisibility(menu)) {
            return;
        }
        if (updateMenuVisibility(menu)) {
            // A restricted view keeps only settings visible, plus work chat and share set up as
            // disabled, and hides every other item. The base class filter is skipped in this case.
            if (noteViewState.isRestricted() || noteViewState.forceRestricted) {
                for (MenuItem item : ToolbarUtils.getMenuItems(menu)) {
                    switch (item.getItemId()) {
                        case R.id.note_view_work_chat:
                        case R.id.share:
                            configureMenuItem(item, false);
                            break;
                        case R.id.settings:
                            item.setVisible(true);
                            break;
                        default:
                            item.setVisible(false);
                            break;
                    }
                }
            } else {
                super.filterMenu(menu);
            }
        }
    }

    /**
     * Rebuilds the resource flags for the note from the resource table, using the linked table
     * when the notebook is linked.
     */
    public void loadResourceInfo(String source, String contentClass, String noteGuid, String linkedNotebookGuid) {
        hasFinishedLoad = false;
        hasResources = false;
        isDecryptRequired = false;
        hasLinkedImage = false;
        imageBytes = 0;

        // Web clips and mail notes are the only ones checked for attachments. For them, images
        // never mark the load as finished here.
        boolean checkForAttachments = ("web.clip".equalsIgnoreCase(source) ||
                "mail.smtp".equalsIgnoreCase(source) || "mail.clip".equalsIgnoreCase(source));
        Cursor cursor = null;
        // lastUpdateTime adds up the lengths of resources that are not cached. For example,
        // uncached resources of 1200 and 800 bytes give 2000. When the note cannot be edited, the
        // sum starts at attachmentCount instead of zero.
        lastUpdateTime = 0;
        if (!canEdit) {
            lastUpdateTime = attachmentCount;
        }
        try {
            // The guid may have changed after sync, so the current one is looked up before the
            // query.
            String findNoteguid = EvernoteService.findUpdatedGuid(getAccount(), noteGuid, 0);
            if (linkedNotebookGuid != null) {
                cursor = getAccount().providerReader()
                        .query(NoteProviderUris.LinkedResources.CONTENT_URI,
                                new String[]{"guid", "mime", "cached", "length", "ink_signature"},
                                "note_guid=? AND linked_notebook_guid=?",
                                new String[]{findNoteguid, linkedNotebookGuid}, null);
            } else {
                cursor = getAccount().providerReader()
                        .query(NoteProviderUris.Resources.CONTENT_URI,
                                new String[]{"guid", "mime", "cached", "length", "ink_signature"},
                                "note_guid=?",
                                new String[]{findNoteguid}, null);
            }

            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    hasResources = true;
                    String mime = cursor.getString(1);
                    // Column indexes follow the projection order: 1 is mime, 2 is cached, 3 is
                    // length and 4 is ink_signature.
                    if (cursor.getInt(2) == 0) {
                        lastUpdateTime += (long) cursor.getInt(3);
                    }
                    if (!TextUtils.isEmpty(mime)) {
                        String signature = cursor.getString(4);
                        if (mime.startsWith("image/")) {
                            // Only images without an ink signature set isDecryptRequired and count
                            // toward imageBytes.
                            if (signature == null) {
                                isDecryptRequired = true;
                                imageBytes += cursor.getInt(3);
                            }
                            if (!checkForAttachments) {
                                // Only plain notes and Skitch notes with images count as finished
                                // here.
                                if (TextUtils.isEmpty(contentClass) || ContentClass.SKITCH.getValue().equals(
                                        contentClass)) {
                                    hasFinishedLoad = true;
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // ignored; the flags keep what was read so far
        } finally {
            // The cursor is always closed, including when the query or a read fails.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
