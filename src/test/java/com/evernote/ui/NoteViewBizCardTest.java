/*
 * Stores a note, marks its row with the contact content class directly in the notes table, and
 * opens it in DrawerNoteViewActivity under a Hebrew right-to-left configuration. openCard waits,
 * idling the main looper, until the fragment's card shows text or the activity finishes. cardText
 * reads the card's second child as a TextView and gives an empty string while the card view is
 * null. The first test checks the card's text lines, one for each div of the note; the second
 * clears the activity starts made while opening, then checks the insert intent that the
 * add-to-contacts menu item starts.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A contact note (content class evernote.contact.1) in the older note view: its card, and adding it to the contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "he-ldrtl")
public class NoteViewBizCardTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aContactNoteShowsItsCard() throws Exception {
        DrawerNoteViewActivity activity = openCard();
        NoteViewFragment fragment = (NoteViewFragment) activity.getMainFragment();
        // A finished activity would mean the note could not be shown, so this is checked before
        // the card.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, fragment.bizCardView.getVisibility());
        // Each of the note's four divs becomes one line, in order: name, company, email, phone.
        assertEquals("Ada Lovelace\nAnalytical Engines Ltd\nada@example.com\n+44 20 7946 0018", cardText(fragment));
    }

    @Test
    public void addToContactsInsertsTheCardsContact() throws Exception {
        DrawerNoteViewActivity activity = openCard();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and the next call sees only what the menu click starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the opening started
        }
        NoteViewFragmentTest.clickMenuItem(activity, R.id.add_to_contacts);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        // The card's name, email and phone go in the matching ContactsContract insert extras.
        assertEquals("Ada Lovelace", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("ada@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("+44 20 7946 0018", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    private static String cardText(NoteViewFragment fragment) {
        // Child 1 of the card is its text view; a null card gives the empty string, so openCard
        // keeps waiting.
        return fragment.bizCardView == null ? "" : ((TextView) ((ViewGroup) fragment.bizCardView).getChildAt(1)).getText().toString();
    }

    /** Stores a contact note and opens it as NoteViewFragmentTest opens a note, waiting until its card shows text. */
    private static DrawerNoteViewActivity openCard() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4921);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Cards", false).guid;
        CeNoteFragmentTest.storeNote(account, "card-1", notebook, "Ada Lovelace", "<en-note><div>Ada Lovelace</div>"
                + "<div>Analytical Engines Ltd</div><div>ada@example.com</div><div>+44 20 7946 0018</div></en-note>");
        ContentValues contact = new ContentValues();
        contact.put("content_class", "evernote.contact.1");
        // The content class is written straight into the notes table after storeNote, and the row
        // is found by its guid.
        account.getDatabase().getWritableDatabase().update("notes", contact, "guid=?", new String[] {"card-1"});
        // GUID and NOTEBOOK_GUID are the extras the note view is opened with.
        Intent intent = new Intent().putExtra("GUID", "card-1").putExtra("NOTEBOOK_GUID", notebook)
                .setClass(RuntimeEnvironment.getApplication(), ActivityRouter.getNoteActivity());
        DrawerNoteViewActivity activity = Robolectric.buildActivity(DrawerNoteViewActivity.class, intent).setup().get();
        NoteViewFragment fragment = (NoteViewFragment) activity.getMainFragment();
        // The wait ends after 1500 rounds, when the activity finishes, or once the card has text;
        // idle() comes before the sleep so that queued work runs first.
        for (int i = 0; i < 1500 && !activity.isFinishing() && cardText(fragment).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }
}
