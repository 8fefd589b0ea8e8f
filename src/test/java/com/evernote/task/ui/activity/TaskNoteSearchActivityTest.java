/*
 * Drives the task note picker under Robolectric. Each test signs in its own user through the
 * account page test's helper and opens the picker with the intent from createIntent and an empty
 * list. It then types a query and polls until the empty-result title appears. After that, one test
 * clears the field with the clear icon; the other pauses and resumes the screen and checks that
 * the text and the empty help are still there.
 */
package com.evernote.task.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The note picker of a task, opened with the intent its caller builds; a search that finds nothing shows the no-result help. */
@RunWith(RobolectricTestRunner.class)
public class TaskNoteSearchActivityTest {

    @Before
    public void freshComponent() {
        // The reset keeps accounts registered by an earlier test's component from leaking into
        // this one.
        AppLocator.resetComponent();
    }

    /** Opens the picker for the user and types a query that matches no note, until the no-result help shows. */
    private static ActivityController<TaskNoteSearchActivity> searchWithoutMatches(int userId) throws Exception {
        // The picker needs a signed-in account before it is built; a different id per test keeps
        // each test on its own account.
        AccountInfoPreferenceFragmentTest.signIn(userId);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ActivityController<TaskNoteSearchActivity> screen = Robolectric.buildActivity(TaskNoteSearchActivity.class,
                TaskNoteSearchActivity.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>()))
                .setup();
        TaskNoteSearchActivity activity = screen.get();

        EditText search = activity.findViewById(R.id.et_search_content);
        search.setText("quarterly plan");
        // The clear icon appears as soon as the field holds text, before any search result
        // arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_search_clear).getVisibility());

        // the typed query is debounced for half a second on a background scheduler, then rendered on the main thread
        TextView title = null;
        // Each round sleeps 100 ms of real time for the background scheduler, then drains the main
        // looper so the posted render runs. At most 300 rounds (about 30 s) are tried before
        // assertNotNull fails.
        for (int i = 0; i < 300 && title == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            title = activity.findViewById(R.id.empty_list_title);
        }
        assertNotNull(title);
        assertEquals(activity.getString(R.string.help_no_notes_search_title), title.getText().toString());
        // While the no-result help shows, the note list is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_task_notes).getVisibility());
        return screen;
    }

    @Test
    public void aSearchWithoutMatchesShowsTheNoResultHelp() throws Exception {
        TaskNoteSearchActivity activity = searchWithoutMatches(4301).get();
        EditText search = activity.findViewById(R.id.et_search_content);
        View clear = activity.findViewById(R.id.iv_search_clear);

        // Clicking clear must both empty the field and hide the icon again.
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void theSearchTextStillFiltersTheListWhenTheScreenComesBack() throws Exception {
        ActivityController<TaskNoteSearchActivity> screen = searchWithoutMatches(4302);

        // Pausing and resuming, then draining the looper, runs whatever the screen posts on its
        // return; the typed text must survive and still leave the help shown.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        TaskNoteSearchActivity activity = screen.get();
        assertEquals("quarterly plan", ((EditText) activity.findViewById(R.id.et_search_content)).getText().toString());
        assertTrue(activity.findViewById(R.id.empty_list_title).isShown());
    }
}
