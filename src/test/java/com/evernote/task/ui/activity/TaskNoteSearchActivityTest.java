package com.evernote.task.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The note picker of a task, opened with the intent its caller builds; a search that finds nothing shows the no-result help. */
@RunWith(RobolectricTestRunner.class)
public class TaskNoteSearchActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aSearchWithoutMatchesShowsTheNoResultHelp() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(4301);
        TaskNoteSearchActivity activity = Robolectric.buildActivity(TaskNoteSearchActivity.class,
                TaskNoteSearchActivity.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>()))
                .setup().get();

        EditText search = activity.findViewById(R.id.et_search_content);
        View clear = activity.findViewById(R.id.iv_search_clear);
        search.setText("quarterly plan");
        assertEquals(View.VISIBLE, clear.getVisibility());

        // the typed query is debounced for half a second on a background scheduler, then rendered on the main thread
        TextView title = null;
        for (int i = 0; i < 300 && title == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            title = activity.findViewById(R.id.empty_list_title);
        }
        assertNotNull(title);
        assertEquals(activity.getString(R.string.help_no_notes_search_title), title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_task_notes).getVisibility());

        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
