/*
 * Dialog variant of the quick reminder screen that survives recreation. onSaveInstanceState writes
 * the reminder date, title, notebook choice, the linked and business flags and the velviTraGuid
 * pair under SI_ keys, and onCreate reads the same keys back. Restoring happens after
 * super.onCreate because setReminderDate and titleEdit need the views that the parent looks up
 * there. shouldSkipAutoSave returns false, so this dialog does not skip autosave.
 */
package com.evernote.note.composer;

import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

public class ReminderDialogActivity extends QuickReminderActivity {

    protected static final TaggedLogger LOGGER2 = TaggedLogger.of(ReminderDialogActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGGER2.debug("ReminderDialogActivity:onCreate()", null);
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            LOGGER2.error("ReminderDialogActivity:intent is null", null);
            ToastUtils.showToast(R.string.operation_failed, 1, 0);
            finish();
            return;
        }

        // Keys missing from the bundle fall back to 0, false or null. For example, an empty title
        // is never written, so it comes back as null.
        if (savedInstanceState != null) {
            this.setReminderDate(savedInstanceState.getLong("SI_REMINDER_DATE", 0L));
            this.titleEdit.setText(savedInstanceState.getString("SI_REMINDER_TEXT"));
            this.notebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID", null);
            this.notebookTitle = savedInstanceState.getString("SI_REMINDER_NB_NAME", null);
            this.notebookLinked = savedInstanceState.getBoolean("SI_REMINDER_NB_IS_LINKED", false);
            this.pickInBusiness = savedInstanceState.getBoolean("SI_PICK_IN_BUSINESS", false);
            this.velviTraGuid = savedInstanceState.getString("SI_CO_SPACE_GUID", null);
            this.velviTraNotebookGuid = savedInstanceState.getString("SI_CO_SPACE_NOTEBOOK_GUID", null);
        }
        LOGGER2.debug("ReminderDialogActivity:init done", null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date and both flags are always written; strings are written only when set, matching
        // the defaults read in onCreate.
        outState.putLong("SI_REMINDER_DATE", reminderDate);
        final String title = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            outState.putString("SI_REMINDER_TEXT", title);
        }
        if (notebookGuid != null) {
            outState.putString("SI_REMINDER_NB_GUID", notebookGuid);
        }
        if (notebookTitle != null) {
            outState.putString("SI_REMINDER_NB_NAME", notebookTitle);
        }
        if (velviTraGuid != null) {
            outState.putString("SI_CO_SPACE_GUID", velviTraGuid);
        }
        if (velviTraNotebookGuid != null) {
            outState.putString("SI_CO_SPACE_NOTEBOOK_GUID", velviTraNotebookGuid);
        }
        outState.putBoolean("SI_REMINDER_NB_IS_LINKED", notebookLinked);
        outState.putBoolean("SI_PICK_IN_BUSINESS", pickInBusiness);
    }

    @Override
    public String getGAName() {
        return "ReminderDialogActivity";
    }

    @Override
    protected boolean shouldSkipAutoSave() {
        return false;
    }
}
