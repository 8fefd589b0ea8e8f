/*
 * A small dialog for writing a quick note with a title, a body and an optional account spinner. It
 * is an auto-saving note screen that exposes only title and content. buildNoteValues reads both
 * fields and restoreNoteValues writes them back. Typing in either field re-checks isNoteEmpty to
 * enable or disable the save button. The spinner is filled from the account list and preselected
 * from quickNotificationNoteContext. Its selection is handled by AccountSelectedListener, which
 * may start a picker whose 1003 result comes back through onActivityResult.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.font.FontFace;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.settings.NoteApplyJob;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.EditTextUtils;
import com.evernote.util.AppLocator;
import com.evernote.widget.AccountSpinnerAdapter;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = QuickNoteDialogActivity.class.getSimpleName();
        LOG = TextHelpers.newLogger(simpleName, "tag", simpleName, null);
        Evernote.isCustomBuild();
    }

    private Button negativeButton;
    private Button positiveButton;

    /**
     * Package-visible so AccountSelectedListener can move the selection; set in onCreate after the
     * login check.
     */
    @Nullable
    Spinner accountSpinner;

    /**
     * Read by AccountSelectedListener to map a spinner position to an account and to find account
     * indexes.
     */
    @Nullable
    AccountSpinnerAdapter accountSpinnerAdapter;
    private EditText titleEditText;
    protected EditText messageEditText;

    @Nullable
    ScrollView scrollView;

    /**
     * Its margins and minimum height are reapplied on every configuration change.
     */
    @Nullable
    private LinearLayout datePickerDialogView;

    protected final boolean isQuickNoteWidgetIntent(@Nullable Intent intent) {
        // A null intent or any other action gives false, which hides the spinner and skips the
        // open event.
        return (intent != null) && "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after each edit in either field, so the save button is enabled as soon as one
        // field has text.
        positiveButton.setEnabled(!isNoteEmpty());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }

    @Override
    protected NoteApplyJob.Key[] getRequiredNoteFields() {

        // Only title and content are auto-saved, which matches what buildNoteValues and
        // restoreNoteValues handle.
        return new NoteApplyJob.Key[]{
                NoteApplyJob.Key.TITLE,
                NoteApplyJob.Key.CONTENT,
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    protected NoteApplyJob.Values buildNoteValues() {
        NoteApplyJob.Values content = new NoteApplyJob.Values();
        // Each field is null-checked because the save path may run before onCreate has looked up
        // the views, or after it returned early for a signed-out account.
        if (titleEditText != null) {
            content.putValue(NoteApplyJob.Key.TITLE, titleEditText.getText().toString());
        }
        if (messageEditText != null) {
            content.putValue(NoteApplyJob.Key.CONTENT, messageEditText.getText().toString());
        }
        return content;
    }

    @Override
    protected boolean shouldSkipAutoSave() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onContentUnchanged() {

    }

    @Override
    protected boolean isNoteEmpty() {
        // True only when both fields are missing or empty; for example a blank title with body "a"
        // gives false.
        return ((titleEditText == null) || (titleEditText.getText()
                .length() == 0)) && ((messageEditText == null) || (messageEditText.getText()
                .length() == 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful 1003 result is handled here; a cancelled 1003 result and any other
        // request go to the superclass.
        if (requestCode == 1003 && resultCode == RESULT_OK) {

            int accountIndex = accountSpinnerAdapter.indexOfLocalAccount();

            // The index is applied only if it is within the adapter's range.
            if (accountIndex >= 0 && accountIndex < accountSpinnerAdapter.getCount()) {
                accountSpinner.setSelection(accountIndex);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (datePickerDialogView != null) {
            // The dimensions are read again so that values for the new configuration's resources
            // replace the old ones.
            int sidesMarginsPx = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            int minHeightPx = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) datePickerDialogView.getLayoutParams();
            params.leftMargin = sidesMarginsPx;
            params.rightMargin = sidesMarginsPx;
            this.datePickerDialogView.setLayoutParams(params);
            datePickerDialogView.setMinimumHeight(minHeightPx);
        }
        if (messageEditText != null) {
            int maxHeightPx = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            messageEditText.setMaxHeight(maxHeightPx);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        AbstractAccount account = getAccount();
        // A signed-out account finishes the dialog before any view is looked up, so the view
        // fields stay null.
        if (!account.isLoggedIn()) {
            LOG.error("Current account not signed in", null);
            finish();
            return;
        }
        // A null saved state means a fresh launch rather than a recreation, so the widget open
        // event is counted once.
        if ((savedInstanceState == null) && isQuickNoteWidgetIntent(intent)) {
            EventTracker2.trackEvent("notification",
                    "quick_note_widget",
                    "opened", 0L);
        }

        datePickerDialogView = (LinearLayout) findViewById(R.id.date_picker_dialog);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVisibility(View.VISIBLE);
        titleEditText = (EditText) findViewById(R.id.title);
        messageEditText = (EditText) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        accountSpinner = (Spinner) findViewById(R.id.account_spinner);

        accountSpinnerAdapter = new AccountSpinnerAdapter(this,
                AppLocator.accountManager().getAccountList(false),
                R.layout.account_spinner_item_personal_quick_note,
                R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_quick_note,
                R.layout.account_spinner_item_business_dropdown);

        accountSpinner.setAdapter(accountSpinnerAdapter);

        // Turning off horizontal scrolling and removing the line limit lets a long title wrap onto
        // more lines.
        titleEditText.setHorizontallyScrolling(false);
        titleEditText.setMaxLines(Integer.MAX_VALUE);

        Typeface font = FontFace.ROBOTO_MEDIUM.getTypeface(this);
        positiveButton.setTypeface(font);
        negativeButton.setTypeface(font);

        // The account stored by AccountSelectedListener on its last completed switch decides the
        // initial spinner position.
        AbstractAccount contextAccount = AppLocator.accountManager().getAccountById(AppPrefs.quickNotificationNoteContext.get());
        accountSpinner.setSelection(
                accountSpinnerAdapter.indexOfAccount(contextAccount)
        );
        // Hints from the intent extras replace the layout's hints only when present.
        String titleHint = intent.getStringExtra("EXTRA_TITLE_HINT");
        if (titleHint != null) {
            titleEditText.setHint(titleHint);
        }

        String textHint = intent.getStringExtra("EXTRA_TEXT_HINT");
        if (textHint != null) {
            messageEditText.setHint(textHint);
        }

        // The spinner is shown only for the widget action, a signed-in account and at least one
        // known account; otherwise it is GONE.
        accountSpinner.setVisibility(isQuickNoteWidgetIntent(intent) && getAccount().isLoggedIn() &&
                AppLocator.accountManager().hasAccounts() ? View.VISIBLE : View.GONE);

        // The activity is its own TextWatcher for both fields, and only afterTextChanged does any
        // work.
        titleEditText.addTextChangedListener(this);
        messageEditText.addTextChangedListener(this);

        messageEditText.setOnTouchListener(new Shape(this));
        titleEditText.setOnEditorActionListener(new Geometry(this));
        // Listeners are attached after all views, the adapter and the initial selection are set
        // up.
        positiveButton.setOnClickListener(new PositiveButtonListener(this));
        negativeButton.setOnClickListener(new RecognizerSettings(this));
        accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this));
    }

    @Override
    protected void restoreNoteValues(NoteApplyJob.Values noteContent) {
        String titleLoaded = noteContent.getStringValue(NoteApplyJob.Key.TITLE, "");
        String contentLoaded = noteContent.getStringValue(NoteApplyJob.Key.CONTENT, "");

        // focus the title when only content was restored, otherwise the message
        if (!ActivityTracker.isInMultiWindow(this)) {
            if (TextUtils.isEmpty(titleLoaded) && !TextUtils.isEmpty(contentLoaded)) {
                titleEditText.requestFocus();
            } else {
                messageEditText.requestFocus();
            }
        }

        // The text is set after focus is chosen; each call also runs afterTextChanged, which
        // updates the save button.
        EditTextUtils.setText(titleEditText, titleLoaded);
        EditTextUtils.setText(messageEditText, contentLoaded);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
