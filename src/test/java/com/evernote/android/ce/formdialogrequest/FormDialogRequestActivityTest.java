/*
 * Drives the form screen in Robolectric with a two-element form. It checks that the title and each
 * element are drawn from the request. It then checks that OK returns the edited field under its
 * id, and that Cancel returns a cancelled response with no values.
 */
package com.evernote.android.ce.formdialogrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.ce.event.FormDialogRequest;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The editor's form, opened with the intent that the form request handler starts: OK answers the typed values, Cancel a cancelled form. */
@RunWith(RobolectricTestRunner.class)
public class FormDialogRequestActivityTest {

    /**
     * Builds a request with a text input and then a warning that has no id; the input's id "name"
     * becomes the key in the answer and its content is its starting text.
     */
    private static Intent formIntent() {
        List<Map<String, Object>> elements = new ArrayList<>();
        Map<String, Object> input = new HashMap<>();
        input.put("type", "textInput");
        input.put("id", "name");
        input.put("content", "Old name");
        elements.add(input);
        Map<String, Object> warning = new HashMap<>();
        warning.put("type", "warningText");
        warning.put("content", "The name is shared");
        elements.add(warning);
        return FormDialogRequestActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FormDialogRequest("form-1", "Rename", elements));
    }

    @Test
    public void okAnswersTheTypedValuesAndCancelAnswersCancelled() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        Activity activity = Robolectric.buildActivity(FormDialogRequestActivity.class, formIntent()).setup().get();

        assertEquals("Rename", ((TextView) activity.findViewById(R.id.form_dialog_title)).getText().toString());
        LinearLayout elements = activity.findViewById(R.id.form_dialog_elements);
        // There is one child view per element, in the order of the request: the input first, then
        // the warning.
        assertEquals(2, elements.getChildCount());
        EditText field = ((FormDialogTextInput) elements.getChildAt(0)).findViewById(R.id.ce_form_text_input_field);
        assertEquals("Old name", field.getText().toString());
        assertEquals("The name is shared",
                ((TextView) elements.getChildAt(1).findViewById(R.id.ce_warning_text_field)).getText().toString());

        // The text is changed before OK is clicked, so the answer must carry the typed value and
        // not the starting one.
        field.setText("New name");
        activity.findViewById(R.id.form_dialog_ok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        FormDialogResponse response = shadow.getResultIntent().getParcelableExtra("EXTRA_FORM_DIALOG_RESPONSE");
        assertEquals("form-1", response.id);
        assertFalse(response.cancelled);
        assertEquals("New name", response.values.get("name"));

        // A second activity is built from a fresh intent because the first one has already
        // finished.
        Activity other = Robolectric.buildActivity(FormDialogRequestActivity.class, formIntent()).setup().get();
        other.findViewById(R.id.form_dialog_cancel).performClick();
        FormDialogResponse cancelled = shadowOf(other).getResultIntent().getParcelableExtra("EXTRA_FORM_DIALOG_RESPONSE");
        assertTrue(cancelled.cancelled);
        // The field still holds its starting text, yet a cancelled form answers with no values at
        // all.
        assertTrue(cancelled.values.isEmpty());
    }
}
