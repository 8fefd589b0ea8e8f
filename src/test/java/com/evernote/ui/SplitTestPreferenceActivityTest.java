/*
 * Checks the split test screen's row for the formatting bar experiment. Choosing a group through
 * the row's change listener forces that group on the experiment, writes it into the row's summary
 * and hides a soft keyboard shown over the list. Choosing the empty value clears the override and
 * shows "-" as the summary.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.gtm.tests.AbstractGroupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The split test screen of debug builds (the landing screen's split test link): a row forces a group and hides the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class SplitTestPreferenceActivityTest {

    @Test
    public void aChosenGroupOverridesTheExperimentUntilTheEmptyChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitTestPreferenceActivity.class);
        SplitTestPreferenceActivity screen = Robolectric.buildActivity(SplitTestPreferenceActivity.class, intent).setup().get();
        AbstractGroupTest<?> test = Experiment.FORMATTING_BAR_EXPERIMENT.getBaseTest();
        ListPreference row = (ListPreference) screen.findPreference(test.getTestIdAsString());
        CharSequence[] groups = row.getEntryValues();
        // The last entry value is chosen, and its group is expected at index length - 2 of the
        // test's groups. With four entry values, for example, the fourth maps to group 2, so the
        // entry list is one item longer than the group list.
        String group = groups[groups.length - 1].toString();

        // a keyboard left open over the screen goes once a group is chosen
        shadowOf(screen).setCurrentFocus(screen.getListView());
        InputMethodManager keyboard = screen.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(screen.getListView(), 0);
        row.getOnPreferenceChangeListener().onPreferenceChange(row, group);
        // Runs main-thread work queued by the change before the keyboard and the group are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(test.getTestGroups().get(groups.length - 2), test.getEnabledTestGroup(true));
        assertEquals(group, row.getSummary().toString());

        // The empty string is the choice that ends the override.
        row.getOnPreferenceChangeListener().onPreferenceChange(row, "");
        assertEquals("-", row.getSummary().toString());
        assertTrue(TextUtils.isEmpty(test.getOverrideGroup()));
    }
}
