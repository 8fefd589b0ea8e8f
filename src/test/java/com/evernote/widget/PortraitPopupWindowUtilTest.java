/*
 * Shows the portrait popup for two users, anchored to a view on a live activity. It checks that
 * the tip text holds the user count and that the list binds a name to each row. An anonymous
 * visitor gets the visitor label and a visible visitor marker, and a user with an empty name gets
 * another fixed label.
 */
package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.ce.event.AwarenessUserType;
import com.evernote.android.ce.event.UserInfo;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The note's portrait popup: it counts the users who have the note open and names each row. */
@RunWith(RobolectricTestRunner.class)
public class PortraitPopupWindowUtilTest {

    @Test
    public void showsTheCountAndNamesVisitorsAndUnnamedUsers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        // The anchor goes into the content frame so it is attached to a window, which a popup
        // shown at it needs.
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor);

        // Only the visitor's userType is set to ANONYMITY; the second user keeps its default type.
        UserInfo visitor = new UserInfo(null, "guest", "#ff0000", null);
        visitor.userType = AwarenessUserType.ANONYMITY;
        UserInfo unnamed = new UserInfo(null, "", "#00ff00", null);

        PopupWindow popup = PortraitPopupWindowUtil.showPortraitPopup(activity, anchor, Arrays.asList(visitor, unnamed));

        assertTrue(popup.isShowing());
        TextView tip = popup.getContentView().findViewById(R.id.portraitPopupText);
        // The count reaches the format as the string "2", not as a number.
        assertEquals(activity.getString(R.string.note_history_popup_tip, "2"), tip.getText().toString());

        RecyclerView list = popup.getContentView().findViewById(R.id.portraitPopupRV);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Rows are created and bound by hand, so each position is checked without relying on
        // layout. View type 0 gives the normal holder.
        PortraitPopupWindowUtil.PopupAdapter.ViewNormalHolder row =
                (PortraitPopupWindowUtil.PopupAdapter.ViewNormalHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(activity.getString(R.string.note_history_popup_item_visitor_name), row.getNameView().getText().toString());
        assertEquals(View.VISIBLE, row.getVisitorView().getVisibility());
        // The same holder is rebound for position 1, so its name view now shows the unnamed user's
        // label.
        adapter.onBindViewHolder(row, 1);
        assertEquals(activity.getString(R.string.note_history_popup_item_yx_name), row.getNameView().getText().toString());
    }
}
