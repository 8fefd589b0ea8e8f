/*
 * Checks that ModeSwitcherLayout, with two child tabs and the left one disabled, still selects the
 * right tab and reports that index exactly once to its listener.
 */
package com.evernote.android.collect.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModeSwitcherLayoutTest {

    @Test
    public void rightTabIsSelectedWhileTheLeftTabIsDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        ModeSwitcherLayout switcher = new ModeSwitcherLayout(context);
        switcher.addView(new TextView(context));
        switcher.addView(new TextView(context));
        // Records every index the listener receives, so an extra call, or a call for the disabled
        // tab, would fail the single-element comparison below.
        final List<Integer> selected = new ArrayList<>();
        switcher.setTabSelectedListener(selected::add);

        switcher.setLeftViewEnabled(false);
        switcher.setSelectedIndex(1);

        assertEquals(Collections.singletonList(1), selected);
    }
}
