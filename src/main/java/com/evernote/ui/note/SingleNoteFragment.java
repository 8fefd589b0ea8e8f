package com.evernote.ui.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.database.type.Resource;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.helper.AttachmentAdapter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.Permissions;
import com.obnevio.share.dialog.ShareDialogType;
import com.obnevio.voicenote.R;

import java.util.Collections;
import java.util.List;

/**
 * Base of the screens that show one note (the viewer and the editor): the note's identity, its
 * reminder, the check for a newer copy on the server, the export of its attachments and the
 * hooks that each screen fills in.
 */
public abstract class SingleNoteFragment extends EvernoteFragment {

    public static final TaggedLogger LOG = TaggedLogger.forClass(SingleNoteFragment.class);

    /** Progress shown while the attachments are collected for export. */
    public static final int DIALOG_EXPORT_PROGRESS = 306;

    /** Told when a reminder change for this note has finished; e is null on success. */
    public interface ReminderCallback {
        default void onResult(Exception e) {
        }
    }

    /** Share entry of the note's menu: asks, then opens the share dialog for this note. */
    public static class ShareMenuListener implements View.OnClickListener {
        public final SingleNoteFragment fragment;
        public final ShareDialogType type;

        public ShareMenuListener(SingleNoteFragment fragment, ShareDialogType type) {
            this.fragment = fragment;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (!fragment.isAttachedToActivity()) {
                return;
            }
            new AlertDialog.Builder(fragment.mActivity)
                    .setTitle(fragment.getNoteTitle())
                    .setItems(new CharSequence[]{fragment.getString(R.string.share)},
                            new SingleNoteShareClickListener(this))
                    .show();
        }
    }

    public String noteGuid;
    public String notebookGuid;
    public String linkedNotebookGuid;
    public boolean mIsLinkedNote;
    public String mNoteTitle;
    /** The note's reminder as last shown; the reminder callbacks update it in place. */
    public Reminder mReminder;
    /** Hash of the content on screen, to tell a server copy with the same content. */
    public byte[] contentHash;
    /** What the user may do with this note; everything while unknown. */
    public Permissions noteAccess = new Permissions();
    /** Whether the note is published, for the share dialog. */
    public boolean shareSource;
    /**
     * The note's row (title, notebook, content class...), as the header and the menus read it; a
     * reload swaps it under noteHelperLock and closes the old one.
     */
    public NoteListHelper noteHelper;
    public final Object noteHelperLock = new Object();

    /** The note lies in the trash (set when its details load). */
    public boolean mIsInTrash;
    /** The note's notebook is locked by the note-lock service. */
    public boolean mNotebookLocked;

    /** The main-thread handler of the screen (its background tasks post their results to it). */
    public android.os.Handler getHandler() {
        return mHandler;
    }

    /** The application's context, which outlives this screen. */
    public Context getAppContext() {
        return Evernote.getEvernoteApplicationContext();
    }

    /** The note belongs to a linked (shared or business) notebook. */
    public boolean isLinked() {
        return mIsLinkedNote;
    }

    public boolean isInTrash() {
        return mIsInTrash;
    }

    public boolean isNotebookLocked() {
        return mNotebookLocked;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public String notebookGuid() {
        return notebookGuid;
    }

    public String noteTitle() {
        return mNoteTitle;
    }

    /** The id under which events about this note are tracked: its guid. */
    public String getAnalyticsId() {
        return noteGuid;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public String getGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String guid) {
        noteGuid = guid;
    }

    public String getNoteTitle() {
        return mNoteTitle;
    }

    public boolean isLinkedNote() {
        return mIsLinkedNote;
    }

    public boolean isEditable() {
        return !noteAccess.noUpdateContent;
    }

    public boolean isUiReady() {
        return isAttachedToActivity() && getView() != null;
    }

    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public void removeDialog(int id) {
        betterRemoveDialog(id);
    }

    public boolean isDialogShowing(int id) {
        return mActivity != null && mActivity.isDialogShowing(id);
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_EXPORT_PROGRESS) {
            return mActivity.buildProgressDialog(getString(R.string.processing), false);
        }
        return super.buildDialog(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return createContentView(inflater, container, savedInstanceState);
    }

    /** The screen's own view. */
    protected abstract ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        if (noteGuid != null) {
            startSmartNoteUpdate(false);
        }
    }

    /** Asks the server in the background whether it holds a newer copy of this note. */
    public void startSmartNoteUpdate(boolean notifyOnFail) {
        new Thread(new SmartNoteUpdateTask(this, notifyOnFail), "SmartNoteUpdate").start();
    }

    /** The local copy is current: nothing to reload. */
    public void onNoteUpToDate() {
        dismissRefresh();
    }

    /** The server copy is newer but holds the same content: only the note's details are reloaded. */
    public void handleSameContent() {
        loadNoteRow();
    }

    public void refreshNote() {
        refreshNote(true);
    }

    protected void refreshNote(boolean displayThrobber) {
        if (displayThrobber) {
            showLoadingIndicator(true);
        }
        loadNoteRow(); // not loadNoteInfoAsync, which NoteViewFragment overrides to open the note info panel
    }

    protected void loadNoteInfoAsync() {
        loadNoteRow();
    }

    /**
     * Reloads the note's details off the main thread: its notebook and title from the note's row,
     * then shows the title on the main thread.
     */
    private void loadNoteRow() {
        final String guid = getNoteGuid();
        if (guid == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // Linked notes keep their notebook in linked_notebook_guid, others in notebook_guid.
                    cursor = getAccount().provider().query(NoteProviderUris.noteUriFor(isInTrash(), mIsLinkedNote),
                            new String[]{mIsLinkedNote ? "linked_notebook_guid" : "notebook_guid", "title"},
                            "guid=?", new String[]{guid}, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    final String notebook = cursor.getString(0);
                    final String title = cursor.getString(1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A notebook guid that is already set is kept.
                            if (notebookGuid == null) {
                                notebookGuid = notebook;
                            }
                            if (mIsLinkedNote) {
                                linkedNotebookGuid = notebook;
                            }
                            mNoteTitle = title;
                            setupTitleView();
                            showLoadingIndicator(false);
                        }
                    });
                } catch (Exception e) {
                    LOG.error("loadNoteInfoAsync(): " + guid, e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingIndicator(false);
                        }
                    });
                }
            }
        }, "NoteInfo").start();
    }

    protected void showLoadingIndicator(boolean show) {
        if (mActivity != null) {
            mActivity.setSmoothProgressBarVisibility(show);
        }
    }

    // Reminder

    public void refreshReminderUi() {
        refreshOptionsMenu();
    }

    /** Clears the reminder when the note has none, or starts an empty one when it has. */
    public void updateReminderState(boolean hasReminder) {
        if (!hasReminder) {
            mReminder = null;
        } else if (mReminder == null) {
            mReminder = new Reminder();
        }
        refreshReminderUi();
    }

    public void onReminderAdded() {
        refreshOptionsMenu();
    }

    public void refreshOptionsMenu() {
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    // Export of attachments

    public void exportAttachments() {
        new ExportAttachmentsTask(this).execute();
    }

    /** The attachments that the note holds now. */
    protected List<Attachment> getNoteAttachments() {
        return Collections.emptyList();
    }

    /** Fills both lists with the note's attachments, each row unselected. */
    public void collectAttachments(List<Attachment> attachments, List<AttachmentAdapter.AttachmentItem> items) {
        for (Attachment attachment : getNoteAttachments()) {
            Resource resource = attachment;
            attachments.add(attachment);
            boolean image = resource.mime != null && resource.mime.startsWith("image/");
            items.add(new AttachmentAdapter.AttachmentItem(resource.filename, (int) resource.length, image));
        }
    }

    // Hooks of the screens

    protected String getAnalyticsName() {
        return getClass().getSimpleName();
    }

    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean handleIntent(Intent intent) {
        return false;
    }

    public boolean onBroadcastReceived(Context context, Intent intent) {
        return false;
    }

    public void addReceiverActions(@NonNull IntentFilter intentFilter) {
        addSyncActions(intentFilter);
    }

    /** The host's sync receiver listens for the actions that the screen takes (addReceiverActions)... */
    @Override
    public void configureSyncFilter(@NonNull IntentFilter filter) {
        addReceiverActions(filter);
    }

    /** ...and hands each such broadcast to it. */
    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        return onBroadcastReceived(context, intent);
    }

    protected boolean isContentScrollable() {
        return true;
    }

    protected boolean isEditingEnabled() {
        return isEditable();
    }

    protected int getHelpId() {
        return 0;
    }

    protected int getRequestCode() {
        return 0;
    }

    public int getMenuResource() {
        return getMenuResId();
    }

    /** The view that the screen's toolbar shows in place of its title (the note view's holds the note's title); none here. */
    public View getCustomActionBarView() {
        return null;
    }

    @Override
    public View getCustomToolbarView() {
        return getCustomActionBarView();
    }

    public View getNoteView() {
        return getView();
    }

    /** The note's title: the "title" view of the screen's custom action bar view (none without one). */
    protected android.widget.TextView titleText;

    protected void setupTitleView() {
        View bar = getCustomActionBarView();
        titleText = bar == null ? null : (android.widget.TextView) bar.findViewById(R.id.title);
        if (titleText != null) {
            titleText.setText(mNoteTitle);
        }
    }

    protected void prepareNote() {
    }

    protected void reloadNote2() {
        refreshNote(false);
    }

    protected void retryLoad() {
        refreshNote(true);
    }

    protected void loadHelperState(@NonNull NoteListHelper helper) {
    }

    protected void onNoteLoaded(boolean fromCache) {
        showLoadingIndicator(false);
    }

    protected void onSaveCompleted() {
    }

    protected void onSearchClick() {
        openSearch();
    }

    protected void changeNotebook() {
    }

    protected void decryptBlock(String passphrase) {
    }

    protected void resetDialogState(EditText editText) {
        editText.setText("");
    }

    protected void showNoteNotFound() {
        if (isAttachedToActivity()) {
            mActivity.finish();
        }
    }

    protected void startClipper(String url) {
    }

    protected void startMessageComposer(Avatar avatar) {
    }

    public void filterMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            updateMenuItem(menu, menu.getItem(i));
        }
    }

    protected void updateMenuItem(Menu menu, MenuItem item) {
    }

    public void showPlaceholderOnce() {
    }
}
