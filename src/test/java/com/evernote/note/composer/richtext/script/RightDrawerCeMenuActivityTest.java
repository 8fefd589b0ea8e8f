/*
 * Checks that the menu activity lists only the visible items among the states passed in its
 * intent. Tapping one must finish the activity with RESULT_OK and the tapped item's id. Item
 * states are built from Robolectric's RoboMenuItem, so no real menu is needed.
 */
package com.evernote.note.composer.richtext.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obnevio.voicenote.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RightDrawerCeMenuActivityTest {

    /**
     * Wraps a fake menu item, with its id, title and visibility, in the parcelable state that the
     * activity reads from the item_states extra.
     */
    private static RightDrawerCeMenuActivity.MenuItemState state(int id, String title, boolean visible) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setTitle(title);
        item.setVisible(visible);
        return new RightDrawerCeMenuActivity.MenuItemState(item);
    }

    @Test
    public void showsTheVisibleItemsAndReturnsTheTappedOnesId() {
        ArrayList<RightDrawerCeMenuActivity.MenuItemState> states = new ArrayList<>();
        states.add(state(11, "Delete", true));
        states.add(state(12, "Context", false));
        states.add(state(13, "Export", true));
        Intent intent = new Intent().putParcelableArrayListExtra("item_states", states);

        RightDrawerCeMenuActivity activity = Robolectric
                .buildActivity(RightDrawerCeMenuActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.ce_menu_list);
        // Item 12 is hidden, so only 11 and 13 are listed, and Export is at position 1 after
        // Delete.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Export", list.getAdapter().getItem(1).toString());

        // Clicking position 1 picks Export, whose id 13 must come back in the item_id extra of the
        // result.
        list.performItemClick(null, 1, 1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(13, shadow.getResultIntent().getIntExtra("item_id", 0));
        assertTrue(activity.isFinishing());
    }
}
