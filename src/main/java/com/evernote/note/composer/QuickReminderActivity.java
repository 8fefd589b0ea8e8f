/*
 * A small reminder-entry screen, shown even over the lock screen, where the user types a title,
 * picks a due date through a date-time picker and chooses a notebook. It works with the
 * auto-saving base class through getRequiredNoteFields, buildNoteValues, restoreNoteValues and
 * isNoteEmpty, which all deal with the same three keys: title, reminder due date and task order.
 * reminderDate uses 0 for no date, and setReminderDate updates it together with the date text
 * color. The OK button stays disabled until the title is non-empty; cancel and OK call
 * cancelReminder and saveReminder.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.messages.MessageManager;
import com.evernote.messages.InAppMessage.Trigger;
import com.evernote.settings.NoteApplyJob.Key;
import com.evernote.settings.NoteApplyJob.Values;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.voicenote.R;

@SuppressWarnings("WeakerAccess")
public class QuickReminderActivity extends AutoSavingNoteActivity {

    protected static final TaggedLogger LOGGER = TaggedLogger.of(QuickReminderActivity.class);

    protected EditText titleEdit;
    protected Button okButton;
    protected TextView reminderDateText;
    /**
     * Milliseconds returned by the picker; 0 means unset.
     */
    protected long reminderDate;
    protected TextView notebookName;
    private ImageView notebookIcon;
    private View notebookContainer;

    /**
     * Loaded once per process by the static block below, from the application context.
     */
    private static int greenColor;
    protected static int blackColor;

    @Override
    protected int getLayoutId() {
        return R.layout.quick_reminder_layout;
    }

    @Override
    protected boolean showsNotebookSelector() {
        return true;
    }

    /**
     * The color follows the value: black for 0, green for any set date.
     */
    protected void setReminderDate(long reminderDate2) {
        reminderDate = reminderDate2;
        if (reminderDate == 0) {
            reminderDateText.setTextColor(blackColor);
        } else {
            reminderDateText.setTextColor(greenColor);
        }
    }

    static {
        // Runs at class load, so Evernote.getAppContext must already return a context before this
        // class is first touched.
        Resources resources = Evernote.getAppContext().getResources();
        greenColor = resources.getColor(R.color.quick_reminder_green);
        blackColor = resources.getColor(R.color.quick_reminder_black);
    }

    @Override
    public void finish() {
        super.finish();
        // 0 gives the revealed screen no enter animation, while this screen shrinks and fades out.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    protected Key[] getRequiredNoteFields() {
        return new Key[]{Key.TITLE, Key.REMINDER_DUE_DATE, Key.REMINDER_TASK_ORDER};
    }

    @Override
    protected Values buildNoteValues() {
        // The title is skipped while the view does not exist yet; task order is stamped with the
        // current time on every build.
        Values noteValues = new Values();
        final EditText editText = titleEdit;
        if (editText != null) {
            noteValues.putValue(Key.TITLE, editText.getText().toString());
        }
        noteValues.putValue(Key.REMINDER_DUE_DATE, reminderDate);
        noteValues.putValue(Key.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return noteValues;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty only when both the title and the date are unset; a date alone counts as content.
        return (titleEdit == null || titleEdit.getText().length() == 0) && reminderDate == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used to launch the date picker; a missing result extra yields
        // 0, which clears the date.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setReminderDate(data.getLongExtra("EXTRA_RESULT_DATE", 0));
            LOGGER.debug("QuickReminderActivity:quick reminder date = " + reminderDate, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("QuickReminderActivity:onCreate()", null);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Ownership is checked before the null-intent check below.
        WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this);

        if (intent == null) {
            LOGGER.error("QuickReminderActivity:intent is null", null);
            ToastUtils.showToast(R.string.operation_failed, 1, 0);
            finish();
            return;
        }

        reminderDateText = (TextView) findViewById(R.id.reminder_date_picker);

        // show above the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Only on first creation, so a recreated activity does not show the in-app message again.
        if (savedInstanceState == null) {
            MessageManager.getInstance().showDialogInternal(this, getAccount(), null, Trigger.FROM_WIDGET);
        }

        if (ActivityTracker.isInMultiWindow(this)) {
            View v = findViewById(R.id.root);
            if (v != null) {
                v.setFocusableInTouchMode(true);
            }
        }

        ((Button) findViewById(R.id.reminder_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelReminder();
            }
        });
        okButton = (Button) findViewById(R.id.reminder_ok);
        // Starts disabled; the watcher below enables it for a non-empty title. That check does not
        // trim, so whitespace alone enables the button.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveReminder();
                AppLocator.tracker().sendEvent("note-remindered", "note-remindered_entry_source", "skittle");
            }
        });
        titleEdit = (EditText) findViewById(R.id.reminder_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Saves only when the title is non-empty after trimming. It always returns true,
                // so the editor action is consumed whether or not a save happens, and exceptions
                // are logged rather than thrown.
                try {
                    LOGGER.debug("====== AutoSave ----- onEditorAction   actionId=" + actionId, null);
                    String title = textView.getText().toString().trim();
                    if (!TextUtils.isEmpty(title)) {
                        saveReminder();
                    }
                } catch (Exception e) {
                    LOGGER.error("QuickReminderActivity:", e);
                }
                return true;
            }
        });
        String reminderTitle = null;
        if (!TextUtils.isEmpty(reminderTitle)) {
            titleEdit.setText(reminderTitle);
        }
        reminderDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent datePickerIntent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                // Passes the current date so the picker opens on it; an unset date sends no extra.
                long reminderDate = QuickReminderActivity.this.reminderDate;
                if (reminderDate != 0) {
                    datePickerIntent.putExtra("EXTRA_DATE", reminderDate);
                }
                startActivityForResult(datePickerIntent, 1);
            }
        });
        notebookName = (TextView) findViewById(R.id.nb_selector);
        notebookIcon = (ImageView) findViewById(R.id.nb_icon);
        notebookContainer = findViewById(R.id.nb_selector_container);

        // A set velviTraGuid hides the notebook selector, but its click listener is still attached.
        if (!StringUtils.isNullOrEmpty(velviTraGuid)) {
            notebookContainer.setVisibility(View.GONE);
        }


        notebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickNotebook();
            }
        });

        // Falls back to the default notebook unless both the guid and the title are known.
        if (notebookGuid == null || notebookTitle == null) {
            selectDefaultNotebook();
        } else {
            notebookName.setText(notebookTitle);
        }
        LOGGER.debug("QuickReminderActivity:init done", null);
    }

    @Override
    protected void updateNotebookViews() {
        // The icon depends on inSpaces; a null title shows as an empty string.
        notebookIcon.setImageResource(inSpaces ?
                R.drawable.vd_and_nav_spaces :
                R.drawable.vd_ic_notebook);
        notebookName.setText(notebookTitle != null ? notebookTitle : "");
    }

    @Override
    protected void restoreNoteValues(final Values noteValues) {
        // Defaults are an empty title and a 0 date; going through setReminderDate keeps the text
        // color in step.
        titleEdit.setText(noteValues.getStringValue(Key.TITLE, ""));
        setReminderDate(noteValues.getLongValue(Key.REMINDER_DUE_DATE, 0L));
    }

    @Override
    public String getGAName() {
        return "QuickReminderActivity";
    }
}
