package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.client.AbstractAccount;
import com.evernote.account.Note;
import com.evernote.enml.EnmlConverter;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.settings.NoteApplyJob;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.IOException;

/**
 * A small note composer screen (quick reminder, quick note) whose fields are kept across visits:
 * while the note is not saved, the subclass's values are stored in the NoteApplyJob preferences of
 * this screen and account, and restored the next time it opens. Saving writes a new note through a
 * DraftNewNote into the chosen notebook and then finishes.
 */
public abstract class AutoSavingNoteActivity extends EvernoteFragmentActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(AutoSavingNoteActivity.class);

    /** Request code of the notebook picker started by pickNotebook. */
    protected static final int REQUEST_PICK_NOTEBOOK = 2;

    public String notebookGuid;
    protected String notebookTitle;
    protected boolean notebookLinked;
    protected boolean pickInBusiness;
    public boolean isBusinessNotebook;
    public boolean isLinkedNotebook;
    protected String velviTraGuid;
    protected String velviTraNotebookGuid;
    protected boolean inSpaces;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean saveStarted;
    private boolean finished;

    /** The fields this screen keeps and saves. */
    protected abstract NoteApplyJob.Key[] getRequiredNoteFields();

    /** The current values of the screen's fields. */
    protected abstract NoteApplyJob.Values buildNoteValues();

    /** True when there is nothing worth keeping or saving. */
    protected abstract boolean isNoteEmpty();

    /** Puts values kept from an earlier visit back into the screen's fields. */
    protected abstract void restoreNoteValues(NoteApplyJob.Values values);

    protected boolean showsNotebookSelector() {
        return false;
    }

    /** Shows the chosen notebook; called whenever it changes. */
    protected void updateNotebookViews() {
    }

    /** Called instead of storing when the values equal the ones already kept. */
    protected void onContentUnchanged() {
    }

    /** True when unsaved values are neither kept nor restored. */
    protected boolean shouldSkipAutoSave() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            notebookGuid = linkedNotebookGuid;
            notebookLinked = true;
            isLinkedNotebook = true;
            pickInBusiness = true;
            isBusinessNotebook = true;
        }
        velviTraGuid = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        velviTraNotebookGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        inSpaces = !TextUtils.isEmpty(velviTraGuid);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null || shouldSkipAutoSave() || isFinishing()) {
            return;
        }
        NoteApplyJob store = autoSaveStore();
        NoteApplyJob.Values kept = store == null ? null : store.loadValues(getRequiredNoteFields());
        if (kept != null && kept.isAnySet()) {
            restoreNoteValues(kept);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (saveStarted || finished || shouldSkipAutoSave()) {
            return;
        }
        NoteApplyJob store = autoSaveStore();
        if (store == null) {
            return;
        }
        if (isNoteEmpty()) {
            store.resetAllData();
            return;
        }
        NoteApplyJob.Values values = buildNoteValues();
        NoteApplyJob.Values kept = store.loadValues(getRequiredNoteFields());
        if (kept != null && values.valuesEqual(getRequiredNoteFields(), kept)) {
            onContentUnchanged();
        } else {
            store.saveValues(values);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_NOTEBOOK) {
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("EXTRA_NB_GUID") != null) {
                notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                notebookLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                isLinkedNotebook = notebookLinked;
                notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                velviTraGuid = data.getStringExtra("EXTRA_CO_SPACE_ID");
                velviTraNotebookGuid = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                inSpaces = !TextUtils.isEmpty(velviTraGuid);
                updateNotebookViews();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Opens the notebook picker on the current notebook; the choice comes back to onActivityResult. */
    protected void pickNotebook() {
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        AppLocator.accountManager().putAccountExtra(intent, getAccount());
        if (!TextUtils.isEmpty(notebookGuid)) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
        }
        startActivityForResult(intent, REQUEST_PICK_NOTEBOOK);
    }

    /** Chooses the account's default notebook. */
    protected void selectDefaultNotebook() {
        AbstractAccount account = getAccount();
        notebookGuid = account.getSessionInfo().getDefaultNotebookGuid();
        notebookLinked = false;
        isLinkedNotebook = false;
        notebookTitle = TextUtils.isEmpty(notebookGuid) ? null
                : account.getNotebookUtil().getNotebookNameOrShareName(notebookGuid, false);
        updateNotebookViews();
    }

    /** Saves the reminder note. */
    protected void saveReminder() {
        saveNote();
    }

    /** Drops the kept values and closes without saving. */
    public void cancelReminder() {
        NoteApplyJob store = autoSaveStore();
        if (store != null) {
            store.resetAllData();
        }
        finished = true;
        finish();
    }

    /**
     * Writes the fields as a new note in the chosen notebook (the account's default one when none
     * is chosen). An empty note is not saved; the screen just closes.
     */
    public void saveNote() {
        if (saveStarted) {
            return;
        }
        if (isNoteEmpty()) {
            finishSave(true);
            return;
        }
        saveStarted = true;
        final NoteApplyJob.Values values = buildNoteValues();
        final AbstractAccount account = getAccount();
        if (TextUtils.isEmpty(notebookGuid)) {
            notebookGuid = account.getSessionInfo().getDefaultNotebookGuid();
            notebookLinked = false;
        }
        // A space's notebook, when one is chosen, takes the note (as the editor's notebook move does).
        final String targetGuid = TextUtils.isEmpty(velviTraNotebookGuid) ? notebookGuid : velviTraNotebookGuid;
        final boolean targetLinked = TextUtils.isEmpty(velviTraNotebookGuid) && notebookLinked;
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DraftNewNote draft = new DraftNewNote(context, null, targetGuid, false, true,
                            new ValuesDraftHandler(account, values, targetGuid, targetLinked), account);
                    draft.save();
                    // a due date is planned by the reminder service, which sets its alarm
                    if (values.getLongValue(NoteApplyJob.Key.REMINDER_DUE_DATE, 0L) != 0L) {
                        ReminderUtil.startReminderService();
                    }
                    mainHandler.post(new GoRunnable(AutoSavingNoteActivity.this, true));
                } catch (Exception e) {
                    LOG.error("saveNote - failed", e);
                    mainHandler.post(new GoRunnable(AutoSavingNoteActivity.this, false));
                }
            }
        }).start();
    }

    /** Ends a save: kept values are dropped once the note is saved; a failure is shown. */
    void finishSave(boolean success) {
        if (success) {
            NoteApplyJob store = autoSaveStore();
            if (store != null) {
                store.resetAllData();
            }
        } else {
            NoteApplyJob store = autoSaveStore();
            if (store != null && !shouldSkipAutoSave()) {
                store.saveValues(buildNoteValues());
            }
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, 0);
        }
        finished = true;
        finish();
    }

    private NoteApplyJob autoSaveStore() {
        AbstractAccount account = getAccount();
        return NoteApplyJob.forSuffix(getClass().getSimpleName() + "-" + (account == null ? 0 : account.getUserId()));
    }

    /** Holds the screen for a save posted to run later. */
    static class SaveWrapper {
        final AutoSavingNoteActivity activity;

        SaveWrapper(AutoSavingNoteActivity activity) {
            this.activity = activity;
        }
    }

    /** Feeds a new note's title, text, reminder and notebook to the draft. */
    static class ValuesDraftHandler extends DefaultDraftHandler {
        private final AbstractAccount account;
        private final NoteApplyJob.Values values;
        private final String notebookGuid;
        private final boolean linked;
        private String draftGuid;

        ValuesDraftHandler(AbstractAccount account, NoteApplyJob.Values values, String notebookGuid, boolean linked) {
            this.account = account;
            this.values = values;
            this.notebookGuid = notebookGuid;
            this.linked = linked;
        }

        @Override
        public void attach(MetaInfo metaInfo) {
            if (metaInfo == null) {
                return;
            }
            draftGuid = metaInfo.getGuid();
            metaInfo.setTitle(values.getStringValue(NoteApplyJob.Key.TITLE, ""));
            metaInfo.setNotebookGuid(notebookGuid, linked);
            long due = values.getLongValue(NoteApplyJob.Key.REMINDER_DUE_DATE, 0L);
            long order = values.getLongValue(NoteApplyJob.Key.REMINDER_TASK_ORDER, 0L);
            if (due != 0L || order != 0L) {
                metaInfo.setReminder(new Reminder(order != 0L ? order : System.currentTimeMillis(), due, 0L));
            }
        }

        @Override
        public String readEnml() {
            String text = values.getStringValue(NoteApplyJob.Key.CONTENT, "");
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>"
                    + (TextUtils.isEmpty(text) ? "<br/>" : EnmlConverter.encodeText(text, true))
                    + "</div></en-note>";
        }

        @Override
        public Uri getDraftUri() throws IOException {
            File contentFile = new File(account.getLinkedNoteProvider().getDraftDirectory(draftGuid, false, true), "content.enml");
            FileUtils2.writeStringToFile(contentFile.getAbsolutePath(), readEnml());
            return Uri.fromFile(contentFile);
        }

        @Override
        public Draft.ConflictResponse resolveConflict(Note server) {
            return Draft.ConflictResponse.TAKE_LOCAL;
        }
    }
}
