/*
 * Builds ContentClassAppLaunchActivity with a note guid and a content class in the intent, runs
 * only onCreate, and inspects the activity it starts. One test checks for a view intent typed
 * "application/" plus the content class value and that the screen finishes itself. The other test
 * checks that the intent's data is the note's provider URI.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A note of another app's content class, opened as the note view opens it (launchContentClassApp). */
@RunWith(RobolectricTestRunner.class)
public class ContentClassAppLaunchActivityTest {

    @Test
    public void theNoteOpensInTheEditorOfItsAppAndTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentClassAppLaunchActivity.class)
                .putExtra("NOTE_GUID", "note-31").putExtra("LINKEDNB_GUID", (String) null);
        ContentClass.WECHAT_CLIP_POST.putInIntent(intent);
        // create() alone is enough: the editor is started and the screen finishes during creation.
        ContentClassAppLaunchActivity screen = Robolectric.buildActivity(ContentClassAppLaunchActivity.class, intent).create().get();

        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, editor.getAction());
        assertEquals("application/" + ContentClass.WECHAT_CLIP_POST.getValue(), editor.getType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEditorIntentCarriesTheNoteUri() {
        // This intent carries no linked-notebook extra at all, unlike the first test's explicit
        // null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentClassAppLaunchActivity.class)
                .putExtra("NOTE_GUID", "note-32");
        ContentClass.WECHAT_CLIP_POST.putInIntent(intent);
        ContentClassAppLaunchActivity screen = Robolectric.buildActivity(ContentClassAppLaunchActivity.class, intent).create().get();

        Intent editor = shadowOf(screen).getNextStartedActivity();
        // The expected URI is the notes content URI with the guid appended as its last segment,
        // here note-32.
        assertEquals(Uri.withAppendedPath(NoteProviderUris.Notes.CONTENT_URI, "note-32"), editor.getData());
    }
}
