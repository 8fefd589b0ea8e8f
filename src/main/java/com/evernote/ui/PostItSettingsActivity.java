/*
 * Lets the user pick a notebook for each Post-it colour and shows the current choices. onCreate
 * builds one clickable row per colour plus a guide button, restores which colour's picker was
 * open, then calls loadRows. loadRows reads the stored names on a worker thread and writes the row
 * texts back on the UI thread, behind a loading dialog. A row click runs pickNotebook, which opens
 * the notebook picker; onActivityResult stores the picked notebook under that colour and reloads
 * the rows. pickingColor links the picker launch to its result.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

/**
 * Settings of the Post-it camera: for each Post-it colour, the notebook that a photographed note
 * of that colour goes to (kept in the account's "postit" preferences, which AppUpgrader fills
 * from the old app-wide file), and a link to the getting started guide.
 */
public class PostItSettingsActivity extends EvernoteActivity {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(PostItSettingsActivity.class);

    /** The dialog shown while the chosen notebooks' names are read; cancelling it closes the screen. */
    static final int DIALOG_LOADING = 3;

    /** The Post-it colours, as their preference key prefixes. */
    static final String[] COLORS = {"yellow", "pink", "blue", "green"};
    /**
     * Matched to COLORS by index, so both arrays must stay the same length and order.
     */
    private static final int[] COLOR_NAMES = {R.string.postit_color_yellow, R.string.postit_color_pink,
            R.string.postit_color_blue, R.string.postit_color_green};

    /**
     * Filled once in onCreate; only the UI-thread part of loadRows changes their text.
     */
    private final TextView[] colorRows = new TextView[COLORS.length];
    /**
     * Index into COLORS of the colour whose picker is open, or -1 when none. It is saved with the
     * instance state because the result may reach a recreated activity.
     */
    private int pickingColor = -1;

    /** The account's Post-it settings. */
    public static SharedPreferences getPrefs(AbstractAccount account) {
        // One file per account, named from the user id; for example, user 123 reads "123_postit".
        return Prefs.getPrefsFile(Evernote.getAppContext(), account.getUserId() + "_postit");
    }

    /**
     * For example, "pink" gives "pink_notebook_guid".
     */
    static String notebookGuidKey(String color) {
        return color + "_notebook_guid";
    }

    static String notebookNameKey(String color) {
        return color + "_notebook_name";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this;
        ScrollView scroll = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px, and each row gets half of it above and
        // below.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < COLORS.length; i++) {
            TextView row = new TextView(context);
            row.setPadding(0, padding / 2, 0, padding / 2);
            final int colorIndex = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickNotebook(colorIndex);
                }
            });
            colorRows[i] = row;
            content.addView(row);
        }
        Button gettingStarted = new Button(context);
        gettingStarted.setText(R.string.postit_getting_started);
        gettingStarted.setOnClickListener(new GettingStartedClickListener(this));
        content.addView(gettingStarted);
        scroll.addView(content);
        setContentView(scroll);
        // This must come before loadRows and any result delivery, or a picker result after
        // recreation would be dropped.
        if (savedInstanceState != null) {
            pickingColor = savedInstanceState.getInt("SI_PICKING_COLOR", -1);
        }
        loadRows();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SI_PICKING_COLOR", pickingColor);
    }

    /** Shows each colour's notebook; one not chosen yet shows the account's default notebook. */
    private void loadRows() {
        final AbstractAccount account = getAccount();
        // Without an account there are no preferences to read, so the screen closes.
        if (account == null) {
            finish();
            return;
        }
        showDialog(DIALOG_LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] names = new String[COLORS.length];
                SharedPreferences prefs = getPrefs(account);
                // The default name is looked up only while it is still null. If the lookup fails,
                // the next colour without a name tries again, and if it never succeeds those rows
                // show only the colour name.
                String defaultName = null;
                for (int i = 0; i < COLORS.length; i++) {
                    names[i] = prefs.getString(notebookNameKey(COLORS[i]), null);
                    if (TextUtils.isEmpty(names[i])) {
                        if (defaultName == null) {
                            try {
                                String guid = account.getSessionInfo().getDefaultNotebookGuid();
                                defaultName = account.getNotebookUtil().getNotebookNameOrShareName(guid, false);
                            } catch (Exception e) {
                                LOGGER.error("loadRows - default notebook", e);
                            }
                        }
                        names[i] = defaultName;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the worker ran, so the views and dialog
                        // are left alone.
                        if (isFinishing()) {
                            return;
                        }
                        for (int i = 0; i < COLORS.length; i++) {
                            // A row reads, for example, "Yellow: Work"; a null name leaves the
                            // text after the colon empty.
                            colorRows[i].setText(getString(COLOR_NAMES[i]) + ": " + (names[i] == null ? "" : names[i]));
                        }
                        removeDialog(DIALOG_LOADING);
                    }
                });
            }
        }).start();
    }

    void pickNotebook(int colorIndex) {
        pickingColor = colorIndex;
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        AppLocator.accountManager().putAccountExtra(intent, getAccount());
        // If the colour already has a notebook, it is passed so the picker can show it as
        // selected.
        String current = getPrefs(getAccount()).getString(notebookGuidKey(COLORS[colorIndex]), null);
        if (!TextUtils.isEmpty(current)) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", current);
        }
        // Request code 1 is the one that onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The pick is stored only when the picker returned a notebook guid for a colour that
            // is still known.
            if (resultCode == RESULT_OK && data != null && pickingColor >= 0
                    && data.getStringExtra("EXTRA_NB_GUID") != null) {
                String color = COLORS[pickingColor];
                // apply() updates the in-memory preferences right away, so the loadRows that
                // follows already sees the new name.
                getPrefs(getAccount()).edit()
                        .putString(notebookGuidKey(color), data.getStringExtra("EXTRA_NB_GUID"))
                        .putString(notebookNameKey(color), data.getStringExtra("EXTRA_NB_TITLE"))
                        .putBoolean(color + "_notebook_linked", data.getBooleanExtra("EXTRA_IS_LINKED_NB", false))
                        .apply();
                loadRows();
            }
            // Cleared whether the pick succeeded or was cancelled, so a stale index can't be
            // reused.
            pickingColor = -1;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            // Cancelling is allowed so that the user can leave while the names are still loading.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new PostItCancelListener(this));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public String getGAName() {
        return "PostItSettingsActivity";
    }
}
