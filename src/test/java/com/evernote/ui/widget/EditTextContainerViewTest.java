/*
 * Checks that the clear button of the inflated text container follows whether its edit text holds
 * text. The button must be visible after text is typed, and invisible after a click empties the
 * field or after setText with an empty string.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextContainerViewTest {

    @Test
    public void clearButtonFollowsTheTextAndClearsIt() {
        EditTextContainerView container = EditTextContainerView.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), null, false);
        View clear = container.findViewById(R.id.clear_edit_text_image_view);

        container.getEditText().setText("notes");
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals("", container.getEditText().getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // Setting empty text through the container, rather than through its edit text, must also
        // leave the button hidden.
        container.setText("");
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
