/*
 * Reads three flags from the launch intent, with a missing intent counting as all flags off. It
 * loads the matching notebooks from the account's database through loadChoices and shows their
 * names in a single-choice dialog, with the current notebook checked. A tap puts the chosen row's
 * guid, name and linked flag into the result and closes the activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a notebook of the intent's account and returns it as EXTRA_NB_GUID,
 * EXTRA_NB_TITLE and EXTRA_IS_LINKED_NB. EXTRA_SELECTED_NB_GUID marks the current choice;
 * EXTRA_PICK_DEFAULT_BIZ_NB offers only the account's business notebooks; EXTRA_EXCLUDE_JOINED_NB
 * leaves out notebooks joined from other users. Backing out returns RESULT_CANCELED.
 */
public class NotebookPickerActivity extends BetterFragmentActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NotebookPickerActivity.class);

    /**
     * One list row. Linked is true only for rows read from remote_notebooks and is returned as
     * EXTRA_IS_LINKED_NB.
     */
    static final class Choice {
        final String guid;
        final String name;
        final boolean linked;

        Choice(String guid, String name, boolean linked) {
            this.guid = guid;
            this.name = name;
            this.linked = linked;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean businessOnly = intent != null && intent.getBooleanExtra("EXTRA_PICK_DEFAULT_BIZ_NB", false);
        boolean excludeJoined = intent != null && intent.getBooleanExtra("EXTRA_EXCLUDE_JOINED_NB", false);
        String selectedGuid = intent == null ? null : intent.getStringExtra("EXTRA_SELECTED_NB_GUID");

        final List<Choice> choices = loadChoices(getAccount(), businessOnly, excludeJoined);
        String[] names = new String[choices.size()];
        // Stays -1, meaning no row is checked, when no guid was passed or none of the loaded rows
        // matches it. If guids repeat, the last match is the one checked.
        int checked = -1;
        for (int i = 0; i < choices.size(); i++) {
            names[i] = choices.get(i).name;
            if (choices.get(i).guid.equals(selectedGuid)) {
                checked = i;
            }
        }
        // The dialog is shown even when loadChoices returns nothing; the user then can only
        // cancel.
        new AlertDialog.Builder(this)
                .setTitle(R.string.notebooks)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The names array was filled in the same order as choices, so the tapped
                        // index picks the matching row.
                        Choice choice = choices.get(which);
                        setResult(RESULT_OK, new Intent()
                                .putExtra("EXTRA_NB_GUID", choice.guid)
                                .putExtra("EXTRA_NB_TITLE", choice.name)
                                .putExtra("EXTRA_IS_LINKED_NB", choice.linked));
                        dialog.dismiss();
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    /** The account's notebooks by name: its own ones first, then the linked ones. */
    static List<Choice> loadChoices(AbstractAccount account, boolean businessOnly, boolean excludeJoined) {
        List<Choice> choices = new ArrayList<>();
        SQLiteDatabase db;
        try {
            db = account.getDatabase().getReadableDatabase();
        } catch (java.io.IOException e) {
            LOG.error("loadChoices - no database", e);
            return choices;
        }
        // Business-only mode skips personal notebooks entirely. Otherwise deleted notebooks and
        // rows flagged is_cooperation_space are left out.
        if (!businessOnly) {
            try (Cursor c = db.rawQuery("SELECT guid, name FROM notebooks WHERE deleted=0 AND is_cooperation_space=0"
                    + " ORDER BY name COLLATE NOCASE", null)) {
                while (c.moveToNext()) {
                    choices.add(new Choice(c.getString(0), c.getString(1), false));
                }
            } catch (Exception e) {
                LOG.error("loadChoices - personal notebooks", e);
            }
        }
        // Either flag limits the linked rows to the session's business id. For example,
        // excludeJoined on with businessOnly off gives all personal notebooks plus only the linked
        // notebooks of that business.
        boolean ofBusiness = businessOnly || excludeJoined;
        // The business id is bound as a string argument only when the WHERE clause with its
        // placeholder is added, so the argument count always matches the placeholders.
        try (Cursor c = db.rawQuery("SELECT guid, share_name FROM remote_notebooks"
                + (ofBusiness ? " WHERE business_id=?" : "") + " ORDER BY share_name COLLATE NOCASE",
                ofBusiness ? new String[]{String.valueOf(account.getSessionInfo().getBusinessId())} : null)) {
            while (c.moveToNext()) {
                choices.add(new Choice(c.getString(0), c.getString(1), true));
            }
        } catch (Exception e) {
            LOG.error("loadChoices - linked notebooks", e);
        }
        return choices;
    }
}
