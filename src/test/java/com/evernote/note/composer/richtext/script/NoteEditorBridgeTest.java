/*
 * Drives the web editor's load handshake inside a Robolectric activity. The bridge registered on
 * the composer's WebView under the name noteEditor is called the way the page would call it, and
 * the script the WebView last evaluated is checked. The first test opens a quick text note and
 * sends the loaded callback. It waits for a setup script that ends in the ready callback, then
 * sends ready and expects queued editor commands. The second test sends a script through the
 * script executor directly to check how a line separator is written out.
 */
package com.evernote.note.composer.richtext.script;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.QuickNoteLauncher;

/** The editor page's load handshake through the bridge that the note composer registered. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorBridgeTest {

    @Before
    public void freshComponent() {
        // Each test starts from a new app component, so an account signed in by an earlier test
        // does not carry over.
        AppLocator.resetComponent();
    }

    @Test
    public void theLoadedPageIsSetUpForTheNoteThenRunsTheQueuedCommands() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(4911);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, QuickNoteLauncher.INSTANCE.prepareIntent(
                RuntimeEnvironment.getApplication(), new Intent(), QuickNoteSkittle.TEXT, false, null, null)).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        RichTextComposerCe composer = (RichTextComposerCe) ((NewNoteFragment<?>) activity.getMainFragment()).composer;
        NoteEditorBridge page = (NoteEditorBridge) shadowOf(composer.webView).getJavascriptInterface("noteEditor");

        // the page, once loaded, calls back: the bridge sets the editor up for this note
        page.onWebViewLoaded();
        String script = null;
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds, idling the main looper each
        // time. The sleep gives work outside the main looper time to finish. The loop stops once
        // the last evaluated script contains the setup call.
        for (int i = 0; i < 1500 && (script == null || !script.contains("EN.setup(")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            script = shadowOf(composer.webView).getLastEvaluatedJavascript();
        }
        // The script is the assertion message, so a failure shows what was evaluated. The setup
        // call must be followed by the ready callback at the very end.
        assertTrue(script, script.contains("EN.setup({") && script.endsWith("noteEditor.onReady();"));
        // its ready call hands on the commands that waited for the page
        page.onReady();
        // Idling lets anything that onReady posted to the main looper run before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(composer.webView).getLastEvaluatedJavascript().contains("EN.execCommand('"));
    }

    @Test
    public void aLineSeparatorInTheNotesTextReachesThePageAsALineBreak() {
        com.evernote.ui.util.EnWebView webView = new com.evernote.ui.util.EnWebView(RuntimeEnvironment.getApplication());
        // The string holds U+2028, the Unicode line separator. The assertion expects it written
        // into the quoted script as the escape backslash-n.
        new ScriptExecutor(webView, "noteEditor.onReady()").init("EN.setContent('one\u2028two')", false);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("EN.setContent('one\\ntwo')"));
    }
}
