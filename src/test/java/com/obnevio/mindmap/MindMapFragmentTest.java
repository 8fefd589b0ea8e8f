/*
 * Drives the mind map editor end to end in Robolectric. A quick note intent for the mind map
 * skittle creates the new note activity, and its main fragment is then fed map events through the
 * common event handler with a hand-built event context. After each event the main looper is
 * drained, and the result is read from the fragment manager or from the latest dialog. The last
 * test binds one insert-link search row on its own, without any activity.
 */
package com.obnevio.mindmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.android.ce.event.MindMapPayWallEvent;
import com.evernote.android.ce.event.OpenNodeLinkEvent;
import com.evernote.client.AbstractAccount;
import com.evernote.di.factory.Editor;
import com.evernote.note.composer.AttachmentList;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.mindmap.bean.NoteTitleBean;
import com.obnevio.mindmap.link.InsertNoteSearchItemBinder;
import com.obnevio.mindmap.paywall.MindMapPayWall;
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler;
import com.obnevio.note.composer.richtext.ce.event.EventContext;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.QuickNoteLauncher;
import kotlin.Unit;
import app.note.wave.RichTextBridge;
import app.note.wave.WaveLoadQueue;

/** The mind map skittle's new note opens in the mind map editor, whose handlers take the map's events (here its node limit paywall). */
@RunWith(RobolectricTestRunner.class)
public class MindMapFragmentTest {

    @Before
    public void freshComponent() {
        // Reset before every test, so each one builds its account and services on a fresh
        // component rather than on whatever an earlier test left behind.
        AppLocator.resetComponent();
    }

    @Test
    public void theMindMapSkittleOpensTheMapEditorThatShowsTheNodeLimitPaywall() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4302);
        // The intent carries the mind map skittle choice, which makes the activity's main fragment
        // a MindMapFragment, as the assertion below checks.
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                QuickNoteSkittle.MIND_MAP, false, null, null);
        // created only: the map's events reach the editor's handlers before its web view is laid out
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).create().get();
        // Fragment transactions committed during creation are only queued, so running them now
        // attaches the main fragment and the lookup below can find it.
        activity.getSupportFragmentManager().executePendingTransactions();

        EvernoteFragment main = activity.getMainFragment();
        assertTrue(main instanceof MindMapFragment);
        MindMapFragment mindMap = (MindMapFragment) main;

        MindMapPayWallEvent event = new MindMapPayWallEvent("nodeLimit");
        // This guards the test's premise: if the common handler stopped accepting this event type,
        // the handle call below would not be what shows the pay wall.
        assertTrue(CommonEventHandler.INSTANCE.canHandle(event));
        RichTextBridge bridge = new RichTextBridge(activity);
        // The context ties the event to this account, fragment and activity. The four nulls and
        // the empty attachment list leave its remaining parts unset, and the load queue wraps the
        // same bridge.
        EventContext context = new EventContext(bridge, Editor.MIND_MAP, account, mindMap, activity, null, null, null, null,
                new AttachmentList(), new WaveLoadQueue(bridge));
        CommonEventHandler.INSTANCE.handle(event, context);
        // The pay wall is shown through posted main-thread work, so the looper is drained before
        // the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        boolean shown = false;
        // The pay wall lands in the mind map fragment's parent manager. OR-ing over every fragment
        // makes the check independent of their order.
        for (Fragment f : mindMap.getParentFragmentManager().getFragments()) {
            shown |= f instanceof MindMapPayWall;
        }
        assertTrue(shown);
    }

    @Test
    public void aNodesLinkInTheMapEditorOpensItsMenuThatStaysOpen() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4303);
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                QuickNoteSkittle.MIND_MAP, false, null, null);
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).create().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        MindMapFragment mindMap = (MindMapFragment) activity.getMainFragment();
        // The node link menu is expected for a map that is being edited, so the new map's editing
        // state is checked first.
        assertTrue(mindMap.isEditing());

        // the map's event for a tapped node link, while the new map is edited
        OpenNodeLinkEvent event = new OpenNodeLinkEvent("web", "Docs", "https://example.com/docs");
        RichTextBridge bridge = new RichTextBridge(activity);
        EventContext context = new EventContext(bridge, Editor.MIND_MAP, account, mindMap, activity, null, null, null, null,
                new AttachmentList(), new WaveLoadQueue(bridge));
        // This uses the same handler and context shape as the pay wall test; only the event
        // differs.
        CommonEventHandler.INSTANCE.handle(event, context);
        shadowOf(Looper.getMainLooper()).idle();

        // After the looper drained, the latest dialog must still be showing, which is what "stays
        // open" means here. It must also contain the quick preview view to count as the link menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        assertTrue(menu.findViewById(R.id.tv_quick_preview) != null);
    }

    @Test
    public void aNoteFoundByTheInsertLinkSearchShowsItsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        // The click callback returns Unit because the binder takes a Kotlin function. It is never
        // invoked in this test.
        InsertNoteSearchItemBinder binder = new InsertNoteSearchItemBinder(note -> Unit.INSTANCE);
        // Inflating against a throwaway parent with attachToRoot false gives the row its layout
        // params without adding it anywhere.
        View row = LayoutInflater.from(context).inflate(R.layout.item_insert_note_search, new FrameLayout(context), false);
        // ItemHolder is an inner class, so it is created through the binder instance. Binding the
        // bean must write its title, not its id, into the row's content text.
        binder.new ItemHolder(row).bindItem(new NoteTitleBean("note-1", "Groceries"));
        assertEquals("Groceries", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
