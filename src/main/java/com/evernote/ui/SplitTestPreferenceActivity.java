/*
 * Builds its screen in code, with one list row per experiment that has a base test, showing that
 * test's override group. Picking a value writes it straight to the test and refreshes the row's
 * summary. It also posts a keyboard hide to a main-looper handler, whose pending posts are dropped
 * in onDestroy.
 */
package com.evernote.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.gtm.tests.AbstractGroupTest;
import com.evernote.ui.pinlock.LockablePreferenceActivity;

/**
 * Test screen (opened from the landing screen of debug builds): one row per experiment, where a
 * group can be forced for this device; the empty choice ends the override.
 */
public class SplitTestPreferenceActivity extends LockablePreferenceActivity {

    /** Hides the keyboard that a row's text input left open. */
    public static class InputViewHandler {
        public final Activity activity;
        public final View view;

        public InputViewHandler(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        for (Experiment experiment : Experiment.values()) {
            AbstractGroupTest<?> test = experiment.getBaseTest();
            // Experiments without a base test get no row.
            if (test != null) {
                screen.addPreference(buildRow(test));
            }
        }
        setPreferenceScreen(screen);
    }

    /** A row listing the test's groups, with no group first to end the override. */
    ListPreference buildRow(final AbstractGroupTest<?> test) {
        CharSequence[] groups = test.getGroupNamesArray();
        // Example: groups A and B give the values "", A, B and the labels -, A, B, so index 0 is
        // the added choice.
        CharSequence[] values = new CharSequence[groups.length + 1];
        values[0] = "";
        System.arraycopy(groups, 0, values, 1, groups.length);
        CharSequence[] labels = values.clone();
        labels[0] = "-";

        ListPreference row = new ListPreference(this);
        row.setKey(test.getTestIdAsString());
        // The row is not persistent: its value lives only in the test's override, which is read
        // back below whenever the row is built.
        row.setPersistent(false);
        row.setTitle(test.getTestIdAsString());
        row.setDialogTitle(test.getTestIdAsString());
        row.setEntries(labels);
        row.setEntryValues(values);
        String override = test.getOverrideGroup();
        // A null override maps to the empty value, so the first entry shows as checked.
        row.setValue(override == null ? "" : override);
        row.setSummary(summaryOf(override));
        row.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is one of the entry values set above, so the cast holds; the empty
                // string is passed on to the test as it stands.
                String group = (String) newValue;
                test.setOverrideGroup(group);
                preference.setSummary(summaryOf(group));
                hideKeyboard();
                return true;
            }
        });
        return row;
    }

    static String summaryOf(String override) {
        // Null and empty both show as -, matching the first label.
        return TextUtils.isEmpty(override) ? "-" : override;
    }

    void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            // The hide is posted rather than run at once, so it runs after the row's change
            // callback has returned.
            handler.post(new HideKeyboardRunnable(new InputViewHandler(this, focused)));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the posted runnables so that none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
