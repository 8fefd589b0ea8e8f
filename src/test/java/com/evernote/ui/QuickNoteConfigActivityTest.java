/*
 * Checks the note-type settings screen. It must list one check box per enabled note type, in the
 * same order, and tick a box when QuickNoteLauncher's current buttons contain that type. After
 * only some boxes are ticked and save is pressed, the activity finishes and the launcher's buttons
 * become exactly the ticked types, in list order.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.core.QuickNoteLauncher;

/** The create-note bar's customize link opens the note type settings; saving sets the bar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteConfigActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theTickedNoteTypesBecomeTheCreateNoteBarsButtons() {
        AccountInfoPreferenceFragmentTest.signIn(4951);
        Application app = RuntimeEnvironment.getApplication();
        // CreateNoteView.onClick, the customize link
        QuickNoteConfigActivity activity = Robolectric.buildActivity(QuickNoteConfigActivity.class,
                new Intent(app, QuickNoteConfigActivity.class)).setup().get();

        // one box a note type, the bar's present buttons ticked
        ViewGroup list = activity.findViewById(R.id.skittle_list);
        // The list's children are compared index by index with this array, so the screen must add
        // its boxes in enabledValues order.
        QuickNoteSkittle[] types = QuickNoteSkittle.Companion.enabledValues();
        assertEquals(types.length, list.getChildCount());
        for (int i = 0; i < types.length; i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            assertEquals(app.getString(types[i].getText()), box.getText().toString());
            assertEquals(QuickNoteLauncher.INSTANCE.getButtons().contains(types[i]), box.isChecked());
            // Ticks only boxes 0 and 2. With four types, for example, boxes 1 and 3 end unticked,
            // so save must yield [types[0], types[2]]. The test needs at least three enabled types
            // for types[2] to exist.
            box.setChecked(i == 0 || i == 2);
        }

        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(types[0], types[2]), QuickNoteLauncher.INSTANCE.getButtons());
    }
}
