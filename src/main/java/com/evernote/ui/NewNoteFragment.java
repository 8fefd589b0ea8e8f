package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.account.Notebook;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.help.Tutorial;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftHandler;
import com.evernote.note.composer.draft.SaveCallback;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.sync.SaveResult;
import com.evernote.ui.helper.AttachmentAdapter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.ReminderAddWithSnapshotCallback;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The note editor: a note opened for editing, or a new one, shown in the rich-text composer T
 * (CeNoteFragment edits in RichTextComposerCe). The editor starts from the intent that opened it:
 * its extras are the fragment's arguments.
 */
public abstract class NewNoteFragment<T extends RichTextComposer> extends SingleNoteFragment implements Tutorial.TutorialHost {

    // The audio recorder and what its stop and attach handlers (AudioStopRunnable, AudioAttachRunnable) read and set

    /** The recorder shown over the editor while a recording runs; null while the editor has none. */
    public com.evernote.audio.record.AudioRecorder audioRecorder;
    /** The file of the recording that was just stopped, until its attach is posted. */
    public Uri imageUri;
    /** A recording that was kept but not put into the note: the note had reached its size limit. */
    public Uri keptAudioUri;

    /** The recorder's finish: off the main thread the recording stops, its file goes into the note and the note saves. */
    public void stopAudioRecording() {
        new Thread(new AudioStopRunnable(this, new VoiceRecordingSaveTask(new InsertSaveHandler(this, false, null, false, this))),
                "AudioStop").start();
    }

    /** The requests of the voice permission that a recording waits for and of the camera permission that a photo waits for. */
    public static final int REQUEST_VOICE_PERMISSION = 119;
    public static final int REQUEST_CAMERA_PERMISSION = 120;

    /** Records into the note: the recorder shows over the editor's content and starts, once the voice permission is granted. */
    public void startAudioRecording() {
        if (!com.evernote.android.permission.PermissionHelper.getInstance().hasPermission(com.evernote.android.permission.Permission.VOICE)) {
            requestPermissions(com.evernote.android.permission.Permission.VOICE.getManifestPermissions(), REQUEST_VOICE_PERMISSION);
            return;
        }
        ViewGroup content = (ViewGroup) getView();
        if (content == null || recording) {
            return;
        }
        if (audioRecorder == null) {
            View panel = LayoutInflater.from(mActivity).inflate(R.layout.recording_panel, content, false);
            content.addView(panel, 0);
            audioRecorder = new com.evernote.audio.record.RecordingPanel(this, panel);
        }
        recording = true;
        audioRecorder.show(content);
        audioRecorder.start(mActivity, () -> recording = true, this::onStopRecording, System.currentTimeMillis());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.evernote.android.permission.Permission asked = requestCode == REQUEST_VOICE_PERMISSION ? com.evernote.android.permission.Permission.VOICE
                : requestCode == REQUEST_CAMERA_PERMISSION ? com.evernote.android.permission.Permission.CAMERA : null;
        if (asked != null && com.evernote.android.permission.PermissionHelper.getInstance().getPermissionResult(asked, permissions, grantResults)
                == com.evernote.android.permission.PermissionHelper.PermissionResult.GRANTED) {
            if (asked == com.evernote.android.permission.Permission.VOICE) {
                startAudioRecording();
            } else {
                takePhoto();
            }
        }
    }

    /** The recorder goes with the editor. */
    @Override
    public void onDestroy() {
        if (audioRecorder != null) {
            audioRecorder.onDestroy();
        }
        super.onDestroy();
    }

    /** The recording is stopping: the note may be saved and closed again. */
    public void onStopRecording() {
        recording = false;
    }

    /** The recorder failed to stop: no recording runs any more and its progress goes. */
    public void resetRecordingState() {
        recording = false;
        imageUri = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /** The live transcript of the recording becomes the note's text (the recording panel's stop). */
    public void setContent(String text) {
        if (composer != null) {
            composer.setSimpleText(text);
            richTextDirty = true;
        }
    }

    /** The recording's name becomes the note's title, shown in the title field. */
    public void updateTitleOnMainThread(final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNoteTitle = title;
                mTitleChanged = true;
                setupTitleView();
            }
        });
    }

    public void keepAudioUri(Uri uri) {
        keptAudioUri = uri;
    }

    /** Runs the follow-up of an attach that ended, then closes its progress and refreshes the editor. */
    public static void runAndRefresh(NewNoteFragment<?> fragment, Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
        fragment.dismissProgressDialog();
        fragment.refreshEditorState();
    }

    public static final TaggedLogger logger = TaggedLogger.forClass(NewNoteFragment.class);
    public static final TaggedLogger LOGGER = logger;

    /** Opened on its own (not beside a note list): closing the note closes the screen. */
    public boolean mIsSingle;
    /** An error while opening the note closes the screen. */
    public boolean mErrorCloseApp;
    /** A new business card note goes to the default business-card notebook. */
    public boolean mUseDefaultBusinessCardNotebook;
    /** The guid to hand back once the note saved, if any. */
    public String mSaveGuidOnSuccess;

    /** The editor's formatting tutorial was shown (its dialogs set it). */
    public boolean formattingTutorialShown;

    /** The composer that edits the note's content. */
    public T composer;
    /** The note being edited, with its attachments and save thread; null until it loads. */
    public Draft draft;
    /** The note is a new one, never saved before this editing session. */
    public boolean newNote;
    /** The editor should take the focus (and show the keyboard) once it is ready. */
    public boolean isEditorFocusRequested;
    /** The in-note search bar is open. */
    public boolean isFindingInNote;
    /** The editor is read-only for now (another user holds the note's lock). */
    public boolean mReadOnly;
    /** The last dialog shown was cancelled (back or outside tap) rather than closed by a button. */
    public boolean dialogCancelled;
    /** The attachment last opened from the note, for the viewer's result. */
    public Attachment attachment;
    /** Bytes of the note's attachments, checked against the upload limit. */
    public long attachmentSize;
    /** The note's title field. */
    public EditText titleEditText;
    /** The composer's view, whose focus the check icon's save clears. */
    public View focusView;
    /** The options menu as last created. */
    public Menu optionsMenu;
    /** The toolbar's navigation icon (back arrow or check mark). */
    public MaterialMenuDrawable materialMenuDrawable;
    /** What the note's notebook allows (personal notebook); null while unknown. */
    public Notebook notebookRestrictions;
    /** What the note's linked notebook allows; null while unknown. */
    public Notebook linkedNotebookRestrictions;
    /** Arguments of the note-lock calls: the note is shared, it lies in a business notebook. */
    public boolean noteDirty;
    public boolean linkedNotebook;
    /** The linked notebook of the note, for the note-lock update. */
    public Notebook noteContent;

    /** A refresh of the note's details that was posted and not run yet. */
    public final Runnable pendingRefresh = new Runnable() {
        @Override
        public void run() {
            refreshNote(false);
        }
    };

    /** Receives the note actions (done, saved, synced) that are broadcast inside the app. */
    public final BroadcastReceiver noteActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };

    // The note's load and draft chain (InitNewNoteTask, DraftCreateRunnable, DraftSaveCallback,
    // NewNoteReceiver, NewNoteFocusListener, NewNoteLowMemoryCheckRunnable, RtePromptRunnable)

    /** Title, notebook and tags that a new note takes once its draft is made. */
    public String pendingTitle;
    public String pendingNotebook;
    public ArrayList<String> pendingTags;
    /** The draft was made while the screen was away: the editor's init is still to run. */
    public boolean pendingInit;

    public void setPendingInit(boolean pending) {
        pendingInit = pending;
    }

    /** The screen is still there (not finishing) to show the note; showError tells the user when not. */
    public boolean isNoteLoadable(boolean showError) {
        boolean loadable = mActivity != null && !mActivity.isFinishing();
        if (!loadable && showError) {
            ToastUtils.show(R.string.error);
        }
        return loadable;
    }

    /** The note's draft was made; showError tells the user when it wasn't. */
    public boolean checkDraftState(boolean showError) {
        if (draft == null && showError) {
            ToastUtils.show(R.string.error);
        }
        return draft != null;
    }

    /** The draft is made and the composer is there to take its content (isComposerReady is the editor's edit mode). */
    public boolean isNoteReady() {
        return isNoteLoaded() && composer != null;
    }

    /** Makes the note's draft (see prepareDraftObject); true once there is one. */
    public boolean createDraftNote(boolean forEdit) throws Exception {
        prepareDraftObject(forEdit);
        return draft != null;
    }

    /** Drops the note's draft; discard also deletes what it saved (a new note that is not kept). */
    public void abandonDraft(boolean discard) {
        synchronized (draftLock) {
            if (draft != null && discard) {
                draft.discard();
            }
            draft = null;
            draftObject = null;
        }
    }

    public void cleanupDraft() {
        abandonDraft(true);
    }

    public void discardUnsavedNoteAndExit() {
        abandonDraft(true);
    }

    /**
     * A new note takes the title and text that the intent that started it carries; an audio note
     * (type 2, or the widget's NEW_VOICE_NOTE) starts a recording, an attachment note (7, NEW_ATTACHMENT_NOTE) shows
     * the attachment dialog, a camera note (1, NEW_SNAPSHOT) the camera.
     */
    public void applyIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        com.evernote.note.NoteIntentParser parsed = com.evernote.note.NoteIntentParser.fromIntent(intent);
        if (parsed.getTitle() != null) {
            mNoteTitle = parsed.getTitle();
            setupTitleView();
        }
        CharSequence text = parsed.getUpdateText();
        if (text == null) {
            // a new note takes the text that a share, a widget or a quick note hands it
            text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        }
        if (!android.text.TextUtils.isEmpty(text) && composer != null) {
            composer.setRichText(RichTextComposer.formatText(text).toString(), null);
        }
        int type = parsed.getNoteType();
        if (type == 0 && intent.getAction() != null) {
            // the widget bar hands its types on as actions (WidgetNewNoteActivity)
            switch (intent.getAction()) {
                case "com.obnevio.voicenote.action.NEW_VOICE_NOTE":
                    type = 2;
                    break;
                case "com.obnevio.voicenote.action.NEW_ATTACHMENT_NOTE":
                    type = 7;
                    break;
                case "com.obnevio.voicenote.action.NEW_SNAPSHOT":
                    type = 1;
                    break;
            }
        }
        switch (type) {
            case 2:
                startAudioRecording();
                break;
            case 7:
                // the audio import (ImportAudioFileActivity's local file) asks for an audio file at once
                if (intent.getBooleanExtra("extra_from_import_audio", false)) {
                    onAttachmentTypeChosen(NoteAttachmentDialog.AttachmentType.ATTACH_AUDIO_FILE);
                } else {
                    showAttachmentDialog();
                }
                break;
            case 1:
                takePhoto();
                break;
        }
    }

    /** Shows the note's header, title and menu again after its draft changed. */
    public void refreshViews() {
        initNoteHeaderView();
        refreshOptionsMenu();
    }

    /** The note's details as a new note starts with them: its title and notebook (tags go with the draft). */
    public void setNoteInfo(AbstractAccount account, String guid, String title, String notebook, ArrayList<String> tags, int type) {
        if (guid != null) {
            noteGuid = guid;
        }
        if (notebook != null) {
            notebookGuid = notebook;
        }
        if (tags != null && draft != null) {
            draft.getTags().addAll(tags);
        }
        mNoteTitle = title;
        setupTitleView();
    }

    /** An async step of the editor (draft creation, a save, a link conversion) ended: its progress goes. */
    public void onAsyncWorkDone() {
        showLoadingIndicator(false);
    }

    public void postItCount() {
        onAsyncWorkDone();
    }

    /** Keeps the uri as the note's content uri once the note saved. */
    public void storeUriForNote(Uri uri) {
        noteUri = uri;
    }

    /** The title typed in the editor becomes the note's title before a save reads it. */
    public void syncEditorContent() {
        if (titleEditText != null) {
            mNoteTitle = titleEditText.getText().toString();
        }
    }

    /** The formatting toolbar goes when the editor loses the focus, where the toolbar is shown on a touch. */
    public boolean isToolbarAutoHideEnabled() {
        return isToolbarAllowed();
    }

    /** Shows the banner that the note isn't synced (the server holds a newer copy), or hides it. */
    public void showNotSyncedBanner(boolean show) {
        com.evernote.ui.widget.TopStaticBannerView banner = getOrInflateBanner(show);
        if (banner != null) {
            if (show) {
                banner.reset();
                banner.setMessage(R.string.note_not_synced_try_again);
            }
            banner.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The header that shows the note's notebook and its notebook name view (NotebookNameObserver fills them). */
    public NoteHeaderView notebookHelper;
    public android.widget.TextView notebookView;
    /** The note's notebook: its name, the label shown with it (the note's space), a business notebook. */
    public String notebookName;
    public String notebookLabel;
    public boolean businessNotebook;

    /** The label shown with the notebook's name: the space that the note lives in, if any. */
    public String getNotebookName(AbstractAccount account) {
        return workspaceName;
    }

    /** The header's notebook line shows once the notebook's name is known. */
    public void refreshNotebookHeader() {
        if (notebookView != null) {
            notebookView.setVisibility(android.text.TextUtils.isEmpty(notebookName) ? View.GONE : View.VISIBLE);
        }
    }

    /** The share guide of the work chat button shows once, while the editor is on screen. */
    public static boolean shouldShowRteGuide(NewNoteFragment<?> fragment) {
        return fragment.isAttachedToActivity()
                && !com.evernote.Prefs.getPreferences(com.evernote.Evernote.getAppContext()).getBoolean("rte_share_guide_showed", false);
    }

    public T getRichTextComposer() {
        return composer;
    }

    /** The guid of the note being edited; a new note has one once its draft is made. */
    public String getGuid2() {
        return noteGuid;
    }

    public Context getNoteContext() {
        return getAppContext();
    }

    public EditText getEditText() {
        return titleEditText;
    }

    public View getTitleView() {
        return titleEditText;
    }

    public Permissions getNoteRestrictions() {
        return noteAccess;
    }

    public boolean isLinkedNotebook() {
        return linkedNotebookGuid != null;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
        refreshEditorState();
    }

    /** Unsaved changes in the editor. */
    public boolean isDirty() {
        return composer != null && composer.isDirty();
    }

    public boolean isNoteEmpty() {
        return composer == null || composer.isEmpty();
    }

    public Activity getOwnerActivity() {
        return getActivity();
    }

    public Activity getParentActivity() {
        return mActivity;
    }

    /** Starts the intent, for a result when the request code is not negative. */
    public void startActivityMaybeForResult(Intent intent, int requestCode) {
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    public boolean handleMenuItem(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** A tapped item of the composer's menu (the screen's menu, the right drawer, the undo bar) goes to the editor's handler. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    public void prepareMenuItem(Menu menu, MenuItem item) {
        super.updateMenuItem(menu, item);
    }

    /** The editor's dialog ids (3378 to 3441) are one group of 75: the screen builds them through this fragment. */
    @Override
    public int getDialogId() {
        return 3375;
    }

    @Override
    protected void updateMenuItem(Menu menu, MenuItem item) {
        prepareMenuItem(menu, item);
    }

    /** The composer has no toolbar of its own: its menu is the screen's options menu, kept as optionsMenu and filtered. */
    @Override
    public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
        if (getToolbar() == null) {
            inflater.inflate(getMenuResId(), menu);
        }
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        onPrepareNoteMenu(menu);
    }

    public void refreshMenu() {
        refreshOptionsMenu();
    }

    public void refreshEditorState() {
        refreshOptionsMenu();
    }

    public void refreshNoteAsync(String reason, boolean displayThrobber) {
        LOGGER.debug("refreshNoteAsync: " + reason, null);
        refreshNote(displayThrobber);
    }

    public void stopRefreshing() {
        showLoadingIndicator(false);
        dismissRefresh();
    }

    public void updateLayout() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    /** Called once the editor's views are set up: the composer takes the focus if asked for. */
    public void onInitView() {
        if (isEditorFocusRequested && composer != null) {
            composer.requestFocus();
        }
    }

    /** Leaves edit mode: the keyboard goes and the menu shows the viewing actions. */
    public void exitEditMode() {
        isEditorFocusRequested = false;
        if (composer != null) {
            composer.clearFocus();
        }
        refreshOptionsMenu();
    }

    /** Editing ended (the note saved, or had no change): back to viewing it. */
    public void finishEditing() {
        exitEditMode();
    }

    public void closeNote() {
        finishActivity();
    }

    public void closeScreen() {
        finishActivity();
    }

    public void leaveNote() {
        closeNote();
    }

    public void saveNote() {
        saveNote(false);
    }

    public void saveNote(boolean done) {
        saveNote(done, false, null);
    }

    /** Saves the draft on its save thread; done closes it, keepDraft leaves its folder. */
    public void saveNote(boolean done, boolean keepDraft, SaveCallback callback) {
        if (draft != null) {
            draft.requestSave(done, keepDraft, callback, false);
        }
    }

    /** Opens the attachment in a viewer, or an editor when edit is set. */
    public void viewAttachment3(Attachment attachment, boolean preview, boolean edit) {
        this.attachment = attachment;
        viewAttachment(attachment, !preview, edit);
    }

    public void viewAttachment(Attachment attachment, boolean preview) {
        viewAttachment3(attachment, preview, false);
    }

    public void viewAttachment(Attachment attachment, boolean openExternal, boolean allowEdit) {
        this.attachment = attachment;
        Uri uri = attachment.getUri();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(allowEdit ? Intent.ACTION_EDIT : Intent.ACTION_VIEW);
        intent.setDataAndType(uri, attachment.mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | (allowEdit ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
        startActivityMaybeForResult(intent, allowEdit ? 5 : -1);
    }

    public void trackConversionEvent(String action) {
        EventTracker2.trackEvent("note", "rte_conversion", action);
    }

    public void trackRteEvent(String action) {
        EventTracker2.trackEvent("note", "rte", action);
    }

    /** The note is kept on this device only (not uploaded yet). */
    public boolean mLocalOnly;
    /** When the user last worked in the editor (ms). */
    public long lastActivityTime;
    /** Attachments added in this session and not saved with the note yet. */
    public final List<Attachment> pendingAttachments = new ArrayList<>();

    // Editing state

    /** Guards the creation of the note's draft. */
    public final Object draftLock = new Object();
    /** Guards the swap of the note's details (noteLevelInfo). */
    public final Object noteLevelInfoLock = new Object();
    /** Counted down once the rich text is set in the composer. */
    public final CountDownLatch richTextLatch = new CountDownLatch(1);
    /** A save of this editor runs now. */
    public boolean editing;
    /** The rich text changed since the last save. */
    public boolean richTextDirty;
    /** The title changed since the last save. */
    public boolean mTitleChanged;
    /** The note is shown read-only (created in another app, or kept read-only by its owner). */
    public boolean readOnly;
    /** A recording runs: the note isn't saved or closed under it. */
    public boolean recording;
    /** The in-note search is shown. */
    public boolean findInNoteActive;
    /** A note link is being opened from the editor. */
    public boolean openingNoteLink;
    /** The editor doesn't lock the note on its own after a while. */
    public boolean autoLockDisabled;
    /** A validation of the content was asked of the composer and has not answered yet. */
    public boolean validationPending;
    /** A dialog of the editor is shown. */
    public boolean dialogShowing;

    /** The formatting toolbar was shown for a touch since the editor last lost the focus. */
    public boolean dirty2;
    /** A note link to open once the note saved; null for none. */
    public String pendingNoteLink;
    /** Who holds the note's edit lock, when another user does. */
    public String noteLockOwner;
    /** The role of the user in the note's space (a CooperationRole's role). */
    public int cooperationRole;
    /** The space (workspace) the note lives in, for the screens it opens. */
    public String workspaceName;
    /** The note's space id and guid in the shared-space service, when it lives in one. */
    public String velviTraId;
    public String velviTraGuid;
    /** The content uri of the note. */
    public Uri noteUri;
    /** The kind of content the note holds. */
    public ContentClass contentClass;
    /** The header above the content (title, notebook, collaborators). */
    public View headerView;
    /** The header of a note shared with the user. */
    public View sharedNoteView;
    /** Drives the header (the NoteHeaderView that shows the note); null while the screen has none. */
    public com.evernote.ui.note.NoteHeaderController headerController;
    /** The progress shown while the note saves. */
    public ProgressDialog savingDialog;
    /** Toolbar items that this editor never shows (ids). */
    public final Set<Integer> hiddenToolbarItems = new HashSet<>();

    /** After five minutes of editing without a save, the note's edit lock is given up. */
    public final Runnable lockTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handleNoteLockTimeout();
        }
    };

    public NoteListHelper getNoteListHelper() {
        return noteHelper;
    }

    public Permissions getPermissions() {
        return noteAccess;
    }

    public int getUserRole() {
        return cooperationRole;
    }

    public String getInkNoteGuid() {
        return getGuid2();
    }

    public boolean isTitleChanged() {
        return mTitleChanged;
    }

    public boolean isTrashNote() {
        return isInTrash();
    }

    /** A note in the trash: its files can't be changed. */
    public boolean isDeletedFile() {
        return isInTrash();
    }

    public boolean isNoteReadOnly() {
        return readOnly || mReadOnly || !isEditable();
    }

    public boolean isNoteSynced() {
        return !mLocalOnly;
    }

    public boolean isSimpleRichText() {
        return draft != null && draft.isSimpleRichText();
    }

    public boolean isSaving() {
        return Draft.DraftFiles.isSaving();
    }

    public boolean hasBeenSaved() {
        return !newNote;
    }

    public boolean hasLocalEdits() {
        return hasPendingEdits();
    }

    public boolean hasUnsavedChanges() {
        return hasPendingEdits();
    }

    public boolean editorHasChanges() {
        return isDirty();
    }

    public boolean hasPendingActions() {
        return !pendingAttachments.isEmpty();
    }

    public boolean canAutoSave() {
        return isEditable() && !isNoteReadOnly();
    }

    public boolean canDiscard() {
        return newNote || hasPendingEdits();
    }

    public boolean isEditorActive() {
        return isEditorFocusRequested || (composer != null && composer.hasFocus());
    }

    public boolean shouldShowHint() {
        return newNote && isNoteEmpty();
    }

    public void setDraft(Draft draft) {
        this.draft = draft;
    }

    public void setPendingNoteLink(String noteLink) {
        pendingNoteLink = noteLink;
    }

    public void enterEditMode(boolean requestFocus) {
        isEditorFocusRequested = requestFocus;
        if (requestFocus && composer != null) {
            composer.requestEditorFocus();
        }
        refreshEditorState();
    }

    public void onEditingEnded() {
        exitEditMode();
    }

    public void onNoteEdited() {
        richTextDirty = true;
        touchLastActivity();
        refreshOptionsMenu();
    }

    public void exitNote() {
        closeNote();
    }

    public void hideKeyboard() {
        View view = getView();
        InputMethodManager imm = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void pauseEditor() {
        if (composer != null) {
            composer.clearFocus();
        }
        hideKeyboard();
    }

    /** Runs the task once the composer is there (now, or after the next layout). */
    public void runWhenReady(Runnable task, boolean focus) {
        if (focus) {
            isEditorFocusRequested = true;
        }
        if (task == null) {
            return;
        }
        if (isComposerReady()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }

    public void refreshNoteInfo() {
        loadNoteInfoAsync();
    }

    public void refreshReminderState() {
        refreshReminderUi();
    }

    public void reloadContent() {
        refreshNote(false);
    }

    public void reloadNote() {
        refreshNote(true);
    }

    public void updateEditState(boolean editing) {
        refreshOptionsMenu();
    }

    public void updateLockState(boolean fromLock) {
        refreshOptionsMenu();
    }

    public void updateUiState() {
        updateToolbarTitle();
        refreshOptionsMenu();
    }

    public void setupViews() {
    }

    /** The note's header (it shows the note's notebook) opens the notebook picker. */
    public void onHeaderClick() {
        launchNotebookPicker();
    }

    public void prepareSave() {
        onPreSave();
    }

    public void prepareAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void prepareDiscard(boolean discard) {
        if (discard) {
            pendingAttachments.clear();
        }
    }

    /** The progress dialog that showProgressDialog shows now; 0 for none. */
    public int progressDialogId;

    public void showProgressDialog(int id) {
        progressDialogId = id;
        showDialog(id);
    }

    public void dismissProgressDialog() {
        if (progressDialogId != 0) {
            removeDialog(progressDialogId);
            progressDialogId = 0;
        }
    }

    /**
     * An intent that sends this note to someone (a message with the note's title and link),
     * to a recipient when one is given.
     */
    public Intent createMessageComposerIntent(com.evernote.ui.avatar.Avatar recipient, int requestCode, boolean openedFromNote) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getNoteTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getNoteTitle());
        intent.putExtra("NOTE_GUID", getGuid2());
        intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("OPENED_FROM_NOTE", openedFromNote);
        if (recipient != null) {
            intent.putExtra("RECIPIENT", recipient.toString());
        }
        return Intent.createChooser(intent, getNoteTitle());
    }

    public void dismissDialog() {
        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
        savingDialog = null;
    }

    public void trackEvent(String action) {
        EventTracker2.trackEvent("note", "note_action", action);
    }

    public void trackPageView(String page) {
        EventTracker2.trackPageView(page);
    }

    public void viewAttachment2(Attachment attachment, boolean edit) {
        viewAttachment3(attachment, false, edit);
    }

    public void saveNote2(boolean done, boolean keepDraft) {
        saveNote(done, keepDraft, null);
    }

    public void saveDrafts(boolean done, boolean keepDraft, SaveCallback callback, boolean blocking) {
        if (draft != null) {
            draft.requestSave(done, keepDraft, callback, blocking);
        }
    }

    /** Starts a save of the draft; false when there is none to save (the callback won't come). */
    public boolean trySaveDrafts(boolean done, boolean keepDraft, SaveCallback callback) {
        if (draft == null) {
            return false;
        }
        saveDrafts(done, keepDraft, callback, false);
        return true;
    }

    /** Saves the note, then runs the task (at once when there is nothing to save). */
    public void saveThenRun(final Runnable task, boolean done) {
        if (draft == null) {
            task.run();
            return;
        }
        saveNote(done, false, new SaveCallback() {
            @Override
            public void onSaved() {
                mHandler.post(task);
            }
        });
    }

    /**
     * Saves the note under a progress showing messageRes, then runs the task once it saved; the
     * callback follows the save and the sync it starts.
     */
    public void saveThenRun(boolean done, final Runnable task, final Draft.SaveCallbackExtended callback, int messageRes) {
        if (draft == null) {
            task.run();
            return;
        }
        if (mActivity != null) {
            savingDialog = new ProgressDialog(mActivity);
            savingDialog.setMessage(getString(messageRes));
            savingDialog.setCancelable(false);
            savingDialog.show();
        }
        saveNote(done, false, new Draft.SaveCallbackExtended() {
            @Override
            public void onSaved() {
                dismissDialog();
                callback.onSaved();
                mHandler.post(task);
            }

            @Override
            public void onSyncResult(SaveResult result) {
                dismissDialog();
                callback.onSyncResult(result);
            }

            @Override
            public void onSyncCancelled() {
                dismissDialog();
                callback.onSyncCancelled();
            }

            @Override
            public void onBgSyncStarted(String guid) {
                callback.onBgSyncStarted(guid);
            }

            @Override
            public void onLockedSynced() {
                callback.onLockedSynced();
            }
        });
    }

    // Editor state that the rich-text editor (CeNoteFragment) reads and sets

    /** The note's reminder, as read from its row when the details load. */
    public com.evernote.note.Reminder noteReminder;
    /** The note's content is shown collapsed (read-only preview): taps don't open or edit. */
    public boolean collapsible;
    /** The draft made for the note's current guid (rebuilt when an upload changes the guid). */
    public Draft draftObject;
    /** The background task (draft creation) that runs now; null when none does. */
    public BackgroundTask saveTask;

    public boolean isCollapsible() {
        return collapsible;
    }

    /** Drops a refresh of the note's details that was posted and has not run yet. */
    public void cancelPendingLayout() {
        mHandler.removeCallbacks(pendingRefresh);
    }

    /** Makes the note's draft: a new note's, or the draft of the note under its guid. */
    public void createDraft(boolean forEdit) throws Exception {
        DraftHandler handler = createDraftListener();
        if (newNote) {
            draft = new com.evernote.note.composer.draft.DraftNewNote(getAppContext(), noteGuid, notebookGuid,
                    false, forEdit, handler, getAccount());
            // the new note is known by its draft's guid from now on (its upload's old guid)
            noteGuid = draft.getNoteGuid();
        } else {
            // the draft takes the notebook it is given: an opened note's is read from its row until the note's details load it
            draft = new com.evernote.note.composer.draft.DraftNote(getAppContext(), noteGuid,
                    notebookGuid != null ? notebookGuid : getAccount().getNoteHelper().getNotebookGuid(noteGuid, mIsLinkedNote),
                    mIsLinkedNote, handler, getAccount());
        }
    }

    /** Makes the draft for the note's current guid and keeps it in draftObject. */
    public void prepareDraftObject(boolean forEdit) throws Exception {
        synchronized (draftLock) {
            createDraft(forEdit);
            draftObject = draft;
        }
    }

    /**
     * Saves the draft on its save thread: done closes it, keepDraft leaves its folder. loadNote is
     * the caller's (saveWithProgress shows its progress on the main thread and waits through the callback).
     */
    public void saveDraft(boolean done, boolean keepDraft, boolean loadNote, SaveCallback callback) {
        saveDrafts(done, keepDraft, callback, false);
    }

    /** Runs the task's background part off the main thread, then its onNoteReady on it. */
    public void runNoteTask(final BackgroundTask task) {
        saveTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.runInBackground();
                } catch (Exception e) {
                    LOGGER.error("runNoteTask(): " + task, e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saveTask == task) {
                            saveTask = null;
                        }
                        task.onNoteReady();
                    }
                });
            }
        }, "NoteTask").start();
    }

    /** A step of the editor that runs off the main thread, then tells the editor on it. */
    public abstract static class BackgroundTask {
        public abstract Object runInBackground() throws Exception;

        public void onNoteReady() {
        }
    }

    /** What the editor does when an attachment in the note is tapped. */
    public abstract static class AttachmentClickHandler {
        /** True when the tap was handled. */
        public abstract boolean onAttachmentClicked(Attachment attachment, boolean editOption);
    }

    /** The draft's view of the editor: the note changed when its content or title did, or a notebook move waits. */
    public class DraftCallbacks extends com.evernote.note.composer.draft.DefaultDraftHandler {
        @Override
        public boolean isContentChanged() {
            return isDirty() || mTitleChanged || !pendingAttachments.isEmpty()
                    || draft != null && draft.getMetaInfo().hasMoveToNotebook()
                    || titleEditText != null && draft != null && !titleEditText.getText().toString().equals(draft.getMetaInfo().getTitle());
        }

        /** A new note keeps what it was started as: a mind map its content class, a super note its source and class. */
        @Override
        public void attach(com.evernote.note.composer.draft.MetaInfo metaInfo) {
            Bundle args = getArguments();
            if (!newNote || args == null) {
                return;
            }
            String source = args.getString("SOURCE");
            ContentClass given = ContentClass.fromBundle(args);
            if (note.content.NoteTypeUtils.isSuperNote(source)) {
                metaInfo.setSource(source);
                metaInfo.setContentClass(given.isEmpty() ? ContentClass.SUPER_NOTE : given);
            } else if (!given.isEmpty()) {
                metaInfo.setContentClass(given);
            }
        }

        /** Before a save the typed title goes into the draft's details. */
        @Override
        public void flush() {
            syncEditorContent();
            if (draft != null) {
                draft.getMetaInfo().setTitle(mNoteTitle);
            }
        }

        /** The note's ENML as the composer's page holds it now (asked off the main thread). */
        @Override
        public String readEnml() throws IOException {
            try {
                return composer instanceof RichTextComposerCe ? ((RichTextComposerCe) composer).getEnml(true).enml : null;
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException("readEnml()");
            }
        }

        @Override
        public boolean isComplete() {
            return isComposerReady();
        }

        /** The attachments that the composer shows and those added in this session: the draft stores those it lacks. */
        @Override
        public List<com.evernote.note.composer.draft.DraftResource> getDraftResources() {
            List<com.evernote.note.composer.draft.DraftResource> resources = new ArrayList<>();
            if (composer instanceof RichTextComposerCe) {
                resources.addAll(((RichTextComposerCe) composer).getInlineResources());
            }
            resources.addAll(pendingAttachments);
            return resources;
        }
    }

    /** Whether the editor's auto save may run now and whether a save is running. */
    public class AutoSaveScheduler {
        public boolean isEnabled() {
            return canAutoSave();
        }

        public boolean isRunning() {
            return isSaving();
        }

        public boolean isIdle() {
            return !isRunning();
        }
    }

    public final AutoSaveScheduler autoSaveScheduler = new AutoSaveScheduler();

    /**
     * Raised when an auto save starts and the user has not committed the edit: while it holds,
     * the editor does not show the note as saved.
     */
    public static class CommitGuard {
        private boolean active;
        private boolean committed;

        public synchronized void setValue(boolean value) {
            active = value;
            if (value) {
                committed = false;
            }
        }

        public synchronized void setCommitted(boolean value) {
            committed = value;
            if (value) {
                active = false;
            }
        }

        public synchronized boolean isLocked() {
            return active && !committed;
        }
    }

    public final CommitGuard commitGuard = new CommitGuard();

    /** The note's row as last loaded for the editor's header; swapped under noteLevelInfoLock. */
    public NoteListHelper noteLevelInfo;
    /** The view that scrolls the note (the editor drops files on it); null in a layout without one. */
    public com.evernote.ui.bubblefield.StretchScrollView scrollView;

    /** A helper on the note's row (title, notebook and its name for the header, content class); null without a guid. */
    public NoteListHelper createNoteHelper() {
        String guid = getGuid();
        if (guid == null || mIsLinkedNote) {
            return guid == null ? null : NoteListHelper.createForId(getAccount(), guid, true);
        }
        NoteListHelper helper = new NoteListHelper(getAccount(), 0, NoteListHelper.SortOrder.BY_NOTEBOOK_AZ, null);
        return helper.loadFromUri(com.evernote.publicinterface.NoteProviderUris.Notes.notes.buildUpon().appendEncodedPath(guid).build())
                ? helper : null;
    }

    /** The title that the note goes out under (a share, an export). */
    public static class ResolvedTitle {
        public final String title;

        public ResolvedTitle(String title) {
            this.title = title;
        }
    }

    /** The title in the title field, else the note's, else the untitled note's name. */
    public ResolvedTitle resolveTitle() {
        String title = titleEditText != null ? titleEditText.getText().toString().trim() : null;
        if (title == null || title.isEmpty()) {
            title = mNoteTitle;
        }
        if (title == null || title.isEmpty()) {
            title = getAppContext().getString(R.string.untitled_note);
        }
        return new ResolvedTitle(title);
    }

    /** The composer, as the editor's toolbar and find calls name it. */
    public T getRichTextEditor() {
        return composer;
    }

    /** Runs the menu action with the id as if its item had been tapped (undo/redo bar, right drawer). */
    public boolean handleItemClick(int itemId) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(itemId);
            if (item != null) {
                return onOptionsItemSelected(item);
            }
        }
        return false;
    }

    /** Told the answer of each note-lock call of the editor (acquire, update); runs it on the main thread. */
    public final com.evernote.notelock.NoteLockManager.LockCallback noteLockCallback =
            new com.evernote.notelock.NoteLockManager.LockCallback() {
                @Override
                public void onResult(final com.evernote.notelock.SyncResult result) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleLockResult(result);
                        }
                    });
                }
            };

    /**
     * A lock that could not be had leaves the note read-only; a server copy newer than the one
     * shown is marked and the note's details reloaded.
     */
    protected void handleLockResult(com.evernote.notelock.SyncResult result) {
        if (result == null || isDetached()) {
            return;
        }
        if (result.status != com.evernote.notelock.NoteLockManager.LockErrorCode.SUCCESS) {
            LOGGER.warn("handleLockResult(): " + result.status, result.error);
            setReadOnly(true);
            return;
        }
        if (result.note != null && result.isServerNewer()) {
            mHasNewerVersion = true;
            refreshNote(false);
        }
        refreshEditorState();
    }

    /** Where the note lives, as the export and share menus tell it. */
    public static class NoteMeta {
        /** The note lives in a shared space rather than in one of the user's notebooks. */
        public final boolean isSpaceNote;

        public NoteMeta(boolean isSpaceNote) {
            this.isSpaceNote = isSpaceNote;
        }
    }

    public NoteMeta getNoteMeta() {
        return new NoteMeta(velviTraGuid != null || velviTraId != null);
    }

    /** Tells the callback whether the editor holds changes that leaving without a save would lose. */
    public void saveWithCallback(com.evernote.util.callback.Consumer<Boolean> callback) {
        callback.accept(hasPendingEdits());
    }

    /** The editor was opened from the template portal: leaving the template gallery goes back to it. */
    public boolean getReturnToPortal() {
        return getArguments() != null && getArguments().getBoolean("RETURN_TO_PORTAL", false);
    }

    /** The template category that the screen which opened the editor showed; null for none. */
    public String getCategoryTemplateFrom() {
        return getArguments() != null ? getArguments().getString("CATEGORY_TEMPLATE_FROM") : null;
    }

    /** The screen of the template portal that opened the editor; null when it didn't come from there. */
    public String getPortalSource() {
        return getArguments() != null ? getArguments().getString("PORTAL_SOURCE") : null;
    }

    /** Asks the note-lock service for the note's edit lock (again when force is set and it is held). */
    public void tryLock(boolean force) {
        AbstractAccount account = getAccount();
        String guid = getGuid2();
        if (account == null || guid == null || (!force && editLock.isActive())) {
            return;
        }
        account.getNoteLockManager().acquireLock(guid, noteDirty, linkedNotebook, noteLockCallback);
    }

    /** The editor's hold on the note's edit lock. */
    public class EditLock {
        /** The editor holds the lock now. */
        public boolean isActive() {
            AbstractAccount account = getAccount();
            String guid = getGuid2();
            return account != null && guid != null && account.getNoteLockManager().isLocked(guid);
        }
    }

    public final EditLock editLock = new EditLock();

    /** Asks for the passphrase of an encrypted block of the note (decryptionRequest). */
    public static final int DIALOG_DECRYPT = 3410;

    /** The encrypted block that the passphrase dialog is for; null when none is asked. */
    public com.evernote.crypto.DecryptionRequest decryptionRequest;

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_DECRYPT && decryptionRequest != null && mActivity != null) {
            final EditText passphrase = new EditText(mActivity);
            passphrase.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                    | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return new android.app.AlertDialog.Builder(mActivity)
                    .setMessage(decryptionRequest.hint)
                    .setView(passphrase)
                    .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            decryptContent(passphrase.getText().toString());
                            decryptionRequest = null;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            onCancelDecryptDialog(passphrase);
                            decryptionRequest = null;
                        }
                    })
                    .create();
        }
        return super.buildDialog(id);
    }

    /** Bytes of the attachments added in this session (not saved with the note yet). */
    public long getFilteredAttachmentSize() {
        long size = 0;
        for (Attachment added : pendingAttachments) {
            size += Math.max(0, added.length);
        }
        return size;
    }

    /**
     * Moves the note to the notebook (a space's notebook when one is given): the draft takes the
     * move and saves, and the editor shows the note under its new notebook.
     */
    public void moveToNotebook(String targetNotebookGuid, boolean linked, String notebookName, String spaceId,
                               String spaceNotebookGuid) {
        String target = spaceNotebookGuid != null && !spaceNotebookGuid.isEmpty() ? spaceNotebookGuid : targetNotebookGuid;
        if (target == null) {
            return;
        }
        LOGGER.debug("moveToNotebook(): " + notebookName + " (space " + spaceId + ")", null);
        if (draft != null) {
            draft.getMetaInfo().setMoveToNotebook(target, linked);
            saveNote(false, true, null);
        }
        notebookGuid = target;
        mIsLinkedNote = linked;
        if (spaceId != null) {
            velviTraId = spaceId;
        }
        refreshNoteInfo();
        initNoteHeaderView();
    }

    /** The note's application data (its attributes kept by apps), as last read. */
    public Map<String, String> noteAttributes;

    /** Sets the note's content in the composer again (the attachments replace recognition ids). */
    public void refreshEditor(Map<String, Attachment> attachments) throws IOException {
        setRichTextFromNote(attachments);
    }

    /** Sets up the note's header (title view, toolbar title, notebook name) once the draft has loaded. */
    public void initNoteHeaderView() {
        setupTitleView();
        updateToolbarTitle();
        String notebook = notebookGuid == null && draft != null ? draft.getMetaInfo().getNotebookGuid() : notebookGuid;
        app.space.search.VelviTraNoteQueries.INSTANCE.getNotebookInfo(noteGuid).subscribe(new NotebookNameObserver(this, notebook, getAccount()));
    }

    /** The note that the launching intent names (a note of the list, a note link) is the one edited. */
    // Checklist tutorial and queued uploads (NewNoteChecklistDialogListener, NewNoteRunnable)

    /** Run when the composer's checkbox action fires next (the checklist tutorial's hint); null for none. */
    public Runnable onCheckedAction;

    /**
     * Starts the next pending upload: while attachments added in this session wait, the note's draft
     * saves again so that they go up with the note.
     */
    public void uploadNextPending() {
        if (draft != null && !pendingAttachments.isEmpty() && isAttachedToActivity()) {
            saveNote(false, true, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (noteGuid == null && mActivity != null) {
            noteGuid = com.evernote.note.NoteIntentParser.fromIntent(mActivity.getIntent()).getGuid();
        }
        // the toolbar's check icon saves and stays (isAttachmentAllowed: the custom save) instead of leaving
        setFinishInterceptor(fragment -> isAttachmentAllowed());
    }

    /**
     * Once the editor's views are there, an existing note's details load into them; a new note
     * gets its draft off the main thread, in the intent's notebook or the account's default one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityReadyLatch.countDown();
        if (noteGuid != null) {
            refreshNoteAsync("onActivityCreated(): note opened", true);
            runNoteTask(new BackgroundTask() {
                String content;

                /** The note's ENML, read through the account's file helper; then its draft, which the edits are saved to. */
                @Override
                public Object runInBackground() throws Exception {
                    try (java.io.InputStream in = getAccount().getLinkedNoteProvider().openEnmlStream(noteGuid, mIsLinkedNote)) {
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        content = out.toString("UTF-8");
                        contentSize = out.size();
                    }
                    createDraftNote(false);
                    return true;
                }

                @Override
                public void onNoteReady() {
                    if (content != null && composer != null) {
                        composer.setRichText(content, null, noteGuid, null);
                    }
                    onDraftLoaded(draft != null);
                    // what waits for the note's content (awaitReady: an attachment to add or replace) goes on
                    richTextLatch.countDown();
                }
            });
        } else {
            newNote = true;
            notebookGuid = com.evernote.note.NoteIntentParser.fromIntent(mActivity.getIntent()).getNotebookGuid();
            if (notebookGuid == null) {
                notebookGuid = getAccount().getSessionInfo().getDefaultNotebookGuid();
            }
            new Thread(new DraftCreateRunnable(this, mActivity.getIntent()), "DraftCreate").start();
        }
    }

    /** Shows the note's title, as last loaded, in the title field. */
    @Override
    protected void setupTitleView() {
        if (titleEditText != null && mNoteTitle != null && !mNoteTitle.contentEquals(titleEditText.getText())) {
            titleEditText.setText(mNoteTitle);
        }
    }

    /** Shows the composer's formatting toolbar, or hides it (never shown where the toolbar isn't allowed). */
    public void showEditToolbar(boolean show) {
        if (composer != null) {
            composer.setToolbarVisible(show && isToolbarAllowed());
        }
    }

    /** What changed in this editing session. */
    public class EditState {
        /** The note's content changed since it was last saved. */
        public boolean getContentChanged() {
            return richTextDirty;
        }
    }

    public final EditState editState = new EditState();

    /** Why the note is read-only for this user. */
    public class ReadOnlyStatus {
        /** The note lies in a notebook shared with the user without the right to edit it: they may ask for it. */
        public boolean getNeedsPermission() {
            return mIsLinkedNote && noteAccess.noUpdateContent;
        }
    }

    public final ReadOnlyStatus readOnlyStatus = new ReadOnlyStatus();

    /** What the last check of the note's content found. */
    protected com.evernote.validation.NoteValidator.State validationState = com.evernote.validation.NoteValidator.State.UNKNOWN;

    public com.evernote.validation.NoteValidator.Result validationResult() {
        return new com.evernote.validation.NoteValidator.Result(
                validationPending ? com.evernote.validation.NoteValidator.State.PENDING : validationState);
    }

    /**
     * Checks the note's content before a save: the callback gets whether it may be saved (a note
     * with nothing in it may not). quick takes the answer of a valid earlier check.
     */
    public com.evernote.util.concurrent.ResultFuture<Boolean> validateContent(
            com.evernote.util.callback.Consumer<Boolean> callback, boolean quick) {
        boolean valid = (quick && validationState == com.evernote.validation.NoteValidator.State.VALID) || !isNoteEmpty();
        validationState = valid ? com.evernote.validation.NoteValidator.State.VALID
                : com.evernote.validation.NoteValidator.State.INVALID;
        callback.accept(valid);
        return com.evernote.util.concurrent.ResultFuture.completed(valid);
    }

    /** The user wants the editor laid out wide (outside multi-window). */
    public static final com.evernote.BooleanPref WIDE_EDITOR_PREF = new com.evernote.BooleanPref("WIDE_EDITOR", false);
    /** The editor leaves edit mode on its own once the keyboard goes down (the user's editor lock). */
    public static final com.evernote.BooleanPref editorLockPref = new com.evernote.BooleanPref("EDITOR_LOCK", false);

    /** The note's audio is to be transcribed once the save that was asked for has finished. */
    public boolean audioTranscribePending;

    /**
     * Shows the note's images in the gallery, from the image at startUri or at position when one
     * is given. A note in the trash has no gallery.
     */
    public void openGallery(String startUri, Integer position) {
        if (isDeletedFile()) {
            Toast.makeText(getAppContext(), R.string.gallery_not_available_for_deleted_notes, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(mActivity, com.evernote.ui.gallery.GalleryActivity.class);
        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid);
        }
        intent.putExtra("GUID", getGuid2());
        intent.putExtra("EXTRA_NOTE_TITLE", mNoteTitle);
        if (startUri != null && !startUri.isEmpty()) {
            intent.putExtra("EXTRA_START_URI", Uri.parse(startUri));
        }
        if (position != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", position.intValue());
        }
        EventTracker2.trackEvent("note", "gallery", "", 0L);
        startActivity(intent);
    }

    /** The note's content as its draft holds it (title, content, resources); null until the draft is made. */
    public com.evernote.note.DraftNoteContentSource noteDraft;

    /** An opened note's stored content, which stands for the note until a draft (noteDraft) does. */
    private com.evernote.note.NoteContentSource storedNote;

    public com.evernote.note.NoteContentSource getNote() {
        if (noteDraft == null && storedNote == null && !newNote) {
            NoteListHelper stored = createNoteHelper();
            if (stored != null && stored.getCount() > 0) {
                storedNote = new com.evernote.note.CommonEditorContentSource(getAppContext(), stored, false);
            }
        }
        return noteDraft != null ? noteDraft : storedNote;
    }

    /** The note's resources as attachments, by the hex of their hash (as the note's content names them). */
    public Map<String, Attachment> getAttachmentMap(List<com.evernote.note.composer.draft.DraftResource> resources)
            throws IOException {
        Map<String, Attachment> map = new java.util.HashMap<>();
        if (resources == null) {
            return map;
        }
        for (com.evernote.note.composer.draft.DraftResource resource : resources) {
            map.put(resource.getHashHex(), new Attachment(getAppContext(), resource, 0, resource.filename,
                    resource.mime, resource.length, null));
        }
        return map;
    }

    /** What the web editor's event handlers ask this editor about the note. */
    public com.evernote.ui.note.NoteListener noteEventHandler;

    /** The server holds a newer copy of the note than the one shown. */
    public boolean mHasNewerVersion;

    public boolean hasNewerVersion() {
        return mHasNewerVersion;
    }

    /** The editor of the web composer's older (non-Uno) kind is in use: it has its own undo. */
    public boolean isLegacyEditorSupported() {
        return !(composer instanceof RichTextComposerCe) || !((RichTextComposerCe) composer).isUnoEditor();
    }

    public boolean isBannerVisible() {
        View banner = getOrInflateBanner(false);
        return banner != null && banner.getVisibility() == View.VISIBLE;
    }

    /** An intent that opens this note in the editor screen. */
    public Intent createEditIntent() {
        Intent intent = new Intent(getAppContext(), NewNoteActivity.class).putExtra("NOTE_GUID", getGuid2());
        if (mIsLinkedNote) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
        }
        return intent;
    }

    /** Attaches the file at uri under the name; false when it can't be read. */
    public boolean attachResource(String mimeType, String fileName, Uri uri) {
        if (!importAttachment(uri, mimeType)) {
            return false;
        }
        pendingAttachments.get(pendingAttachments.size() - 1).filename = fileName;
        return true;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public void handleToolbarAction() {
        onToolbarAction();
    }

    public void handleNotebookResult() {
        refreshNoteInfo();
    }

    public void onDelayedRefresh() {
        refreshNote(false);
    }

    public void dismissDialogs() {
        dismissDialog();
        dialogShowing = false;
    }

    /** Sets the editor's own toolbar as the screen's toolbar. */
    public void setupToolbar(Toolbar toolbar) {
        setToolbar2(toolbar);
    }

    /** The user switched to another account since the note was opened: it is not theirs to edit. */
    public boolean isAccountChanged() {
        AbstractAccount active = AppLocator.accountManager().getActiveAccount();
        return active != null && getAccount() != null && active != getAccount();
    }

    public void updateSuperNoteUi() {
    }

    // The editor's layout

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** Inflates the editor's layout (getLayoutResId) for the screen, with its header, title and composer. */
    @SuppressWarnings("unchecked")
    protected ViewGroup onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        headerView = view.findViewById(R.id.note_header);
        titleEditText = view.findViewById(R.id.title);
        composer = (T) view.findViewById(R.id.note_content);
        focusView = composer;
        NoteHeaderView noteHeader = new NoteHeaderView(mActivity, this, getAccount(), v -> onHeaderClick());
        noteHeader.setReminderButtonClickListener(v -> pickReminderDate());
        ((ViewGroup) headerView).addView(noteHeader);
        headerController = noteHeader;
        notebookHelper = noteHeader;
        notebookView = noteHeader.findViewById(R.id.notebook_info);
        return view;
    }

    protected int getLayoutResId() {
        return R.layout.ce_new_note_layout;
    }

    /** The listener that the note's draft reports its loading and saving to. */
    protected abstract DraftHandler createDraftListener();

    /** Kind of content the editor shows (plain note, business card...). */
    public abstract ContentClass getPublicInfo();

    public abstract long getCreatedTime();

    public abstract long getUpdatedTime();

    // State of the editor

    public void setLocalOnly(boolean localOnly) {
        mLocalOnly = localOnly;
    }

    public void touchLastActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    /** The composer is set up and can take content. */
    public boolean isComposerReady() {
        return composer != null;
    }

    public boolean isNoteLoaded() {
        return draft != null;
    }

    public boolean hasPendingEdits() {
        return isDirty() || !pendingAttachments.isEmpty();
    }

    public boolean isAutoFocus() {
        return newNote;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean isToolbarAllowed() {
        return true;
    }

    public boolean shouldShowStatusBar() {
        return true;
    }

    public boolean canCreate() {
        return isEditable();
    }

    /** The toolbar's check icon: true when the editor saved and stays open (CeNoteFragment's custom save). */
    public boolean isAttachmentAllowed() {
        return false;
    }

    public boolean handlesRequestCode(int requestCode) {
        return false;
    }

    public boolean isExtraRequest(int code) {
        return false;
    }

    public boolean isNotEditorView(int code) {
        return false;
    }

    public boolean handleResultIntent(Intent intent) {
        return false;
    }

    public MaterialMenuDrawable.IconState getNavigationIcon() {
        return MaterialMenuDrawable.IconState.ARROW;
    }

    protected Drawable getIconDrawable() {
        return materialMenuDrawable;
    }

    protected Dialog createLockDialog() {
        return null;
    }

    // Hooks of the editing steps; the editor of each kind of note fills in those it needs

    public void setupEditor() {
    }

    public void loadNoteContent() {
    }

    public void writeNoteFile() {
    }

    public void onPreSave() {
        touchLastActivity();
    }

    public void onPreSync() {
    }

    protected void onDraftLoaded(boolean result) {
    }

    protected void onResumeHook() {
    }

    public void onToolbarAction() {
    }

    public void handleAlreadyLocked() {
    }

    public void handleNoteLockTimeout() {
    }

    protected void hideRichTextEditor() {
    }

    protected void startWebViewStyleEditing(boolean addContents) {
    }

    public void scrollToTop() {
    }

    /** The composer is ready: it takes the focus if the user asked to edit. */
    public void onEditorReady() {
        if (isEditorFocusRequested && composer != null) {
            composer.requestEditorFocus();
        }
    }

    public void focusNoteContent() {
        if (composer != null) {
            composer.requestEditorFocus();
        }
    }

    /** Blocks the calling thread (not the main one) until the editor's activity is created. */
    public void awaitReady() throws InterruptedException {
        if (composer == null) {
            LOGGER.warn("awaitReady(): no composer yet", null);
        }
        activityReadyLatch.await();
    }

    public void onEditButtonClicked() {
        isEditorFocusRequested = true;
        refreshEditorState();
    }

    public void onRichTextSaved(String noteGuid) {
        LOGGER.debug("onRichTextSaved(): " + noteGuid, null);
    }

    public void onSaveAborted(SaveResult saveResult) {
        LOGGER.debug("onSaveAborted(): " + (saveResult == null ? null : saveResult.error), null);
    }

    public void onRecoverySuccess() {
        refreshNote(false);
    }

    public void showNotebookNotSyncedError() {
        Toast.makeText(getAppContext(), R.string.notebook_not_synced_error, Toast.LENGTH_LONG).show();
    }

    public void onCancelDecryptDialog(EditText editText) {
        resetDialogState(editText);
    }

    protected void decryptContent(String password) {
        decryptBlock(password);
    }

    public void handleClipUrl(String url, long parseSource) {
        startClipper(url);
    }

    public void launchNotebookPicker() {
        changeNotebook();
    }

    /** The notebook picker, with the note's notebook chosen; its answer (request 4) moves the note. */
    @Override
    protected void changeNotebook() {
        startActivityMaybeForResult(new Intent(mActivity, NotebookPickerActivity.class).putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid), 4);
    }

    protected void refreshNoteFromServer() {
        startSmartNoteUpdate(true);
    }

    public boolean handleVoiceNoteSyncBroadcast(Context context, Intent intent) {
        return onBroadcastReceived(context, intent);
    }

    /** The editor's sync broadcasts go to its handler of them. */
    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        return handleVoiceNoteSyncBroadcast(context, intent);
    }

    /** The share item, once the note is saved: the share dialog for this note, as the share menu's click opens it. */
    public void onNoteShareClicked() {
        com.obnevio.share.dialog.ShareNoteDialog.showNoteShareDialog(mActivity, noteGuid, getNoteTitle(), isLinkedNote(),
                !noteAccess.noShare, com.obnevio.share.dialog.ShareDialogType.Share, shareSource);
    }

    public void onPrepareNoteMenu(Menu menu) {
        filterMenu(menu);
    }

    public void updateToolbarTitle() {
        com.evernote.ui.note.CurrentNoteState.getInstance().setTitle(mNoteTitle);
        if (mNoteTitle != null) {
            setToolbarTitle(mNoteTitle);
        }
    }

    protected void updateMenuItemState(MenuItem item, boolean saving) {
        item.setEnabled(!saving);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** A key that the screen hands to the editor: its key handler first; back, if not taken there, saves the note as it leaves. */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            performSave(false, true, null);
        }
        return false;
    }

    /** A result that came back to the editor: its uri is attached to the note. */
    public void onActivityResultData(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            importAttachment(data.getData(), data.getType());
        }
    }

    // What the editor's handlers read: Done, the decrypt progress, the attachment limit, an update

    /** Done was tapped: the note is being finished (DoneClickListener). */
    public boolean isProcessing;

    /** The decryption that the decrypt progress dialog waits for; null when none runs. */
    public android.os.AsyncTask<?, ?, ?> decryptTask;

    /** A new note that the user finished gets the note-done message. */
    public boolean shouldShowSuccessDialog() {
        return newNote;
    }

    /** The attachments added in this session reach the account's note size limit. */
    public boolean isAttachmentLimitReached() {
        return attachmentSize >= getAccount().info().getNoteSizeLimit();
    }

    /** The note was updated elsewhere: the editor shows it again. */
    public void onNoteUpdated() {
        reloadContent();
    }

    // Content and attachments

    /** The note's content for the composer, with the attachments that replace recognition ids. */
    public String setRichTextFromNote(Map<String, Attachment> attachmentForRecognitionIdsToReplace) {
        return setRichTextFromNote2(attachmentForRecognitionIdsToReplace, false);
    }

    public String setRichTextFromNote2(Map<String, Attachment> attachmentForRecognitionIdsToReplace, boolean fromLock) {
        return noteGuid;
    }

    /** Adds the file at uri to the note; false when it can't be read. */
    protected boolean importAttachment(Uri uri, String mimeTypeOverride) {
        if (uri == null) {
            return false;
        }
        try {
            Attachment added = new Attachment(getAppContext(), uri, mimeTypeOverride);
            pendingAttachments.add(added);
            addNoteAttachmentSize2(uri.getScheme(), added.length);
            return true;
        } catch (IOException e) {
            LOGGER.error("importAttachment(): " + uri, e);
            return false;
        }
    }

    public void addNoteAttachmentSize2(String scheme, long size) {
        if (size > 0) {
            attachmentSize += size;
        }
    }

    /** Adds the attachments not saved yet, with their rows, to both lists. */
    public void addUnsavedAttachments(ArrayList<Attachment> unsavedAttachments,
                                      ArrayList<AttachmentAdapter.AttachmentItem> attachmentItems) {
        for (Attachment attachment : pendingAttachments) {
            unsavedAttachments.add(attachment);
            boolean image = attachment.mime != null && attachment.mime.startsWith("image/");
            attachmentItems.add(new AttachmentAdapter.AttachmentItem(attachment.filename, (int) attachment.length, image));
        }
    }

    public void openAttachment(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityMaybeForResult(intent, -1);
    }

    public void showAttachmentDefault(Attachment attachment) {
        viewAttachment(attachment, false);
    }

    public void openContentUrl(String url) {
        startActivityMaybeForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), -1);
    }

    public void clipFullPage(String description) {
        LOGGER.debug("clipFullPage(): " + description, null);
    }

    // Saving

    public void performSave(boolean flag, boolean exitAfterSave, SaveCallback callback) {
        saveNote(exitAfterSave, flag, callback);
    }

    protected void saveAndContinue(boolean withNotifications) {
        saveNote(false, true, null);
    }

    /** The editor keeps no mask over its content. */
    @Override
    public void setMaskVisibility(boolean hide) {
    }

    /** A step built for this editor earlier (kept in tutorialStates), else none. */
    @Override
    public Tutorial.TutorialStep loadTutorialStep(Tutorial.TutorialStepId id, Bundle args) {
        return tutorialStates.get(id);
    }

    /**
     * An editor for the note that the intent opens, under the account, for notes of the content
     * class (the editor's arguments are the intent's extras with both).
     */
    public static NewNoteFragment<?> newInstance(Intent intent, AbstractAccount account, ContentClass contentClass) {
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        AppLocator.accountManager().putAccountToBundle(args, account);
        if (contentClass != null && !args.containsKey("CONTENT_CLASS")) {
            args.putString("CONTENT_CLASS", contentClass.getValue());
        }
        // A super note (new from the super note action, or a stored one whose source says so) opens in the block editor.
        // A mind map opens in the mind map editor.
        NewNoteFragment<?> fragment = contentClass != null && contentClass.getNoteType() == com.evernote.di.factory.Editor.MIND_MAP
                ? new com.obnevio.mindmap.MindMapFragment()
                : note.content.NoteTypeUtils.isSuperNote(note.content.NoteTypeUtils.resolveSource(intent, account))
                ? new com.obnevio.supernote.note.SuperNoteFragment() : new CeNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The editor that shows the intent's note inside another screen (the pad's note pane). */
    public static NewNoteFragment<?> createFragmentForIntent(Intent intent, AbstractAccount account, ContentClass contentClass) {
        return newInstance(intent, account, contentClass);
    }

    // What the editor's attachment and insert handlers read

    /** Counted down once the editor's activity is created: an attachment waits for it (awaitReady). */
    public final CountDownLatch activityReadyLatch = new CountDownLatch(1);

    /** An attachment whose background work (a copy, an upload) has run, and how it is shown then. */
    public static class AttachmentWrapper {
        public final NewNoteFragment<?> fragment;
        public final Attachment attachment;
        /** Shown as a preview. */
        public final boolean flag;

        public AttachmentWrapper(NewNoteFragment<?> fragment, Attachment attachment, boolean flag) {
            this.fragment = fragment;
            this.attachment = attachment;
            this.flag = flag;
        }
    }

    /**
     * Saves the drafts once content (handwriting, a recording) is inserted; when finish is set the
     * recorder's editing ends after that.
     */
    public static class InsertSaveHandler {
        public final NewNoteFragment<?> fragment;
        public final boolean saveDrafts;
        public final SaveCallback callback;
        public final boolean finish;
        /** The editor whose editing ends once the insert saved. */
        public final NewNoteFragment<?> recorder;

        public InsertSaveHandler(NewNoteFragment<?> fragment, boolean saveDrafts, SaveCallback callback, boolean finish,
                                 NewNoteFragment<?> recorder) {
            this.fragment = fragment;
            this.saveDrafts = saveDrafts;
            this.callback = callback;
            this.finish = finish;
            this.recorder = recorder;
        }
    }

    // The attachment handlers (AddAttachmentTask, AddAttachmentsTask, AttachmentCreator, ReplaceAttachmentRunnable, DriveFileCallback)

    /** Bytes of the note's content as last read; with attachmentSize they count toward the note size limit. */
    public long contentSize;
    /** The file that came back from the app that edited the attachment opened for editing; null when none waits. */
    public Uri replacedAttachmentUri;

    /** The request of an attachment opened in an app that edits it (viewAttachment with allowEdit). */
    public static final int REQUEST_EDIT_ATTACHMENT = 5;

    /**
     * The edited attachment came back: it replaces the one that was opened once the note has
     * loaded (ReplaceAttachmentRunnable, off the main thread since it waits for that).
     */
    /** The request of the reminder picker that the header's reminder button opens. */
    public static final int REQUEST_REMINDER_DATE = 6;

    /** Opens the reminder picker (as the quick reminder's date does), at the note's reminder date when it has one. */
    public void pickReminderDate() {
        Intent picker = new Intent(mActivity, DateTimePickerActivity.class);
        if (noteReminder != null && noteReminder.time != null) {
            picker.putExtra("EXTRA_DATE", noteReminder.time.getTime());
        }
        startActivityForResult(picker, REQUEST_REMINDER_DATE);
    }

    /** Gives the note the picked reminder date; the callback then has the reminder service plan its alarm. */
    public void setReminderDate(long date) {
        updateReminderState(true);
        final ReminderAddWithSnapshotCallback added = new ReminderAddWithSnapshotCallback(this, new Date(date), false);
        new ReminderAsyncTask(getAppContext(), getAccount(), noteGuid, mIsLinkedNote ? linkedNotebookGuid : null,
                new AsyncCallback<Object>() {
                    @Override
                    public void onResult(Exception error, Object result) {
                        added.onResult(error);
                    }

                    @Override
                    public void onCancelled() {
                    }
                }).changeDueDate(date, true, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 117 && data != null) {
            onAttachmentTypeChosen(NoteAttachmentDialog.AttachmentType.fromId(data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1)));
            return;
        }
        if (requestCode == REQUEST_PICK_ATTACHMENT || requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_ATTACHMENT) {
                attachItems(com.evernote.util.ShareIntentHelper.getShareItems(data));
            } else if (resultCode == Activity.RESULT_OK) {
                com.evernote.util.ShareIntentHelper.ShareItem photo = new com.evernote.util.ShareIntentHelper.ShareItem();
                photo.uri = photoUri;
                photo.mimeType = "image/jpeg";
                attachItems(java.util.Collections.singletonList(photo));
            }
            return;
        }
        if (requestCode == 402 || requestCode == 403 || requestCode == 123) {
            app.ocr.OcrManager.getInstance().handleActivityResult(mActivity, this, requestCode, data);
            return;
        }
        if (requestCode == REQUEST_REMINDER_DATE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                setReminderDate(data.getLongExtra("EXTRA_RESULT_DATE", 0L));
            }
            return;
        }
        if (requestCode != REQUEST_EDIT_ATTACHMENT) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK && attachment != null) {
            // an app that edits the file in place hands back no new uri
            replacedAttachmentUri = data != null && data.getData() != null ? data.getData() : attachment.getUri();
            new Thread(new ReplaceAttachmentRunnable(this), "ReplaceAttachment").start();
        }
    }

    /** The requests of the system picker and of the camera that the attachment dialog's choices open. */
    public static final int REQUEST_PICK_ATTACHMENT = 121;
    public static final int REQUEST_TAKE_PHOTO = 122;
    /** The file that the camera writes the photo to. */
    public Uri photoUri;

    /** The attachment dialog (NoteAttachmentAction), which hands its choice back to this editor (request 117). */
    public void showAttachmentDialog() {
        try {
            new NoteAttachmentAction(this).run();
        } catch (Exception e) {
            LOGGER.error("showAttachmentDialog()", e);
        }
    }

    /** The dialog's choice: the recorder, the system picker for the type's files, the camera or the OCR capture. */
    public void onAttachmentTypeChosen(NoteAttachmentDialog.AttachmentType type) {
        if (type == null) {
            return;
        }
        switch (type) {
            case RECORD_AUDIO:
                startAudioRecording();
                break;
            case ATTACH_PHOTO:
            case ATTACH_FILE:
            case ATTACH_AUDIO_FILE:
            case ATTACH_VIDEO_FILE:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType(type.mimeType != null ? type.mimeType : "*/*"), REQUEST_PICK_ATTACHMENT);
                break;
            case TAKE_PHOTO:
                takePhoto();
                break;
            case OCR:
                app.ocr.OcrManager.getInstance().launchCapture(mActivity, this, true);
                break;
            default:
                break;
        }
    }

    /** Attaches the picked files off the main thread, each checked against the note's size limit (AddAttachmentsTask). */
    public void attachItems(List<com.evernote.util.ShareIntentHelper.ShareItem> items) {
        new Thread(new AddAttachmentsTask(this, new ArrayList<>(items)), "AddAttachments").start();
    }

    /** The camera takes a photo into a file of the app's cache, once the camera permission is granted; it is attached once it comes back. */
    public void takePhoto() {
        if (!com.evernote.android.permission.PermissionHelper.getInstance().hasPermission(com.evernote.android.permission.Permission.CAMERA)) {
            requestPermissions(com.evernote.android.permission.Permission.CAMERA.getManifestPermissions(), REQUEST_CAMERA_PERMISSION);
            return;
        }
        java.io.File photo = new java.io.File(mActivity.getExternalCacheDir(), "photo-" + System.currentTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(photo);
        startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, androidx.core.content.FileProvider.getUriForFile(mActivity, "com.obnevio.voicenote", photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_TAKE_PHOTO);
    }

    /**
     * Puts the edited file in the place of the attachment opened for editing, under its name
     * (AttachmentCreator); -1, else the message to show.
     */
    public int applyReplacedAttachment() {
        Attachment existing = attachment;
        Uri uri = replacedAttachmentUri;
        replacedAttachmentUri = null;
        if (existing == null || uri == null) {
            return R.string.unknown_error;
        }
        long length = com.evernote.util.FileUtils2.getUriSize(getAppContext(), uri);
        new AttachmentCreator(this, existing, existing, null, uri, length, System.currentTimeMillis()).run();
        return -1;
    }

    /** The composer shows the edited attachment (of type mime, edited at modified): the note has changes to save. */
    public void onAttachmentReplaced(String mime, long modified) {
        LOGGER.debug("onAttachmentReplaced(): " + mime + " edited at " + modified, null);
        onNoteEdited();
    }

    /** Adds the attachment to the composer and to the attachments not saved yet (on the main thread once subscribed). */
    public io.reactivex.Completable createAttachmentRequest(final Attachment added) {
        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (composer == null || !composer.replaceAttachment(null, added)) {
                    LOGGER.warn("createAttachmentRequest(): the composer didn't take " + added.filename, null);
                }
                pendingAttachments.add(added);
                onNoteEdited();
            }
        });
    }

    /**
     * Attaches the file at uri (its size checked as size: -1 is over the note size limit, -2 over
     * the single file limit, which the check told already) under a name that no attachment has.
     */
    public void attachFromUri(Uri uri, int type, String mimeType, long size) {
        if (size < 0) {
            if (size == -1) {
                ToastUtils.show(R.string.note_size_exceeded_detailed);
            }
            return;
        }
        try {
            Attachment picked = new Attachment(getAppContext(), uri, type, uri.getLastPathSegment(), mimeType, size, null, null);
            copyAttachmentLocally(picked);
            new AttachmentCreator(this, picked, null, null, picked.getUri(), size, System.currentTimeMillis()).run();
        } catch (IOException e) {
            LOGGER.error("attachFromUri(): " + uri, e);
            ToastUtils.show(R.string.unknown_error);
        }
    }

    /** A file that another app only lends (a content uri) is copied into the app's cache, and the attachment reads it there. */
    public void copyAttachmentLocally(Attachment attachment) {
        Uri uri = attachment.getUri();
        if (uri == null || !attachment.isExternalUri()) {
            return;
        }
        java.io.File dir = new java.io.File(getAppContext().getCacheDir(), "attachments");
        dir.mkdirs();
        String name = attachment.getHashHex() != null ? attachment.getHashHex() : String.valueOf(System.nanoTime());
        java.io.File copy = new java.io.File(dir, name);
        if (com.evernote.util.FileUtils2.copyUriToFile(getAppContext(), uri, copy)) {
            attachment.setUri(Uri.fromFile(copy));
        } else {
            LOGGER.warn("copyAttachmentLocally(): couldn't copy " + uri, null);
        }
    }

    /** Adds the attachment, then a link to each note found (names[i] is the title of the note guids[i]). */
    public io.reactivex.Completable attachSearchResults(Attachment attachment, final String[] names, final String[] guids) {
        return createAttachmentRequest(attachment).andThen(io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (guids == null || !(composer instanceof RichTextComposerCe)) {
                    return;
                }
                app.note.wave.RichTextBridge bridge = ((RichTextComposerCe) composer).getRichTextBridge();
                for (int i = 0; bridge != null && i < guids.length; i++) {
                    String url = com.evernote.publicinterface.NoteLinkUtils.buildEvernoteViewUri(getAccount(), guids[i], null).toString();
                    bridge.createLink(url, names != null && i < names.length && names[i] != null ? names[i] : url);
                }
            }
        }));
    }

    /** An attach action ended: its progress goes and the menu shows the note's state. */
    public void actionEnd() {
        onAsyncWorkDone();
        refreshOptionsMenu();
    }

    /** The Drive picker answered: the editor stops waiting for it. */
    public void onDriveResultReceived() {
        onAsyncWorkDone();
    }

    /** Hands what the editor's Drive picker found to the editor on the main thread (DriveFileCallback); an error as no file. */
    public static class DriveResultCallback extends com.evernote.note.composer.GoogleDriveHelper.NoOpCallback {
        public final NewNoteFragment<?> fragment;

        public DriveResultCallback(NewNoteFragment<?> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMetadata(com.google.android.gms.drive.Metadata metadata) {
            fragment.mHandler.post(new DriveFileCallback(this, metadata));
        }

        @Override
        public void onResult(com.evernote.note.composer.GoogleDriveHelper.ActionResult result) {
            if (result.status != com.evernote.note.composer.GoogleDriveHelper.ActionResult.Status.SUCCESS) {
                fragment.mHandler.post(new DriveFileCallback(this, null));
            }
        }

        @Override
        public void onDocUrl(final String docUrl) {
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.onDriveResultReceived();
                    fragment.composer.insertDriveFile(docUrl);
                }
            });
        }
    }
}
