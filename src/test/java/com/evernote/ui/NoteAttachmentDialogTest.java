/*
 * Hosts the attachment sheet over a bare FragmentActivity with a plain Fragment as its target, so
 * the result the sheet delivers lands in NoteHost's fields. signIn registers an account before
 * each test. open shows the sheet with recording turned off and idles the main looper so its list
 * exists, and rows copies the list adapter's items, where a null is a section header. The test
 * picks a row, checks the result and the stored last choice, then opens the sheet again to see
 * that choice move to the top of its section.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The note's attachment sheet lists the kinds of attachment and hands the chosen one to the note. */
@RunWith(RobolectricTestRunner.class)
public class NoteAttachmentDialogTest {

    /** Stands for the note fragment that opens the sheet and reads its answer. */
    public static class NoteHost extends Fragment {
        /**
         * These stay at 0 and null until the sheet calls onActivityResult, so they show both
         * whether it answered and what it sent.
         */
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Before
    public void signIn() {
        // Resetting first drops any account that an earlier test left in the static component.
        AppLocator.resetComponent();
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(31);
        account.getSessionInfo().setAuthToken("S=s1:U=31:token");
        account.getSessionInfo().setUsername("user31", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
    }

    private static NoteAttachmentDialog open(FragmentActivity activity, NoteHost host) {
        // as NoteAttachmentAction opens it for a note while a recording runs
        NoteAttachmentDialog dialog = new NoteAttachmentDialog();
        // The target fragment receives the sheet's result; it is set with request code 0, yet the
        // test expects 117 back, so the sheet supplies its own code.
        dialog.setTargetFragment(host, 0);
        Bundle args = new Bundle();
        // With false, RECORD_AUDIO is left out of the list, which the test asserts.
        args.putBoolean("EXTRA_SHOW_RECORDING", false);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
        // show() commits the transaction asynchronously, and idling runs that commit so the sheet
        // has a view before rows() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static List<Object> rows(NoteAttachmentDialog dialog) {
        // requireView() throws if the sheet has no view yet, which is why open idles the looper
        // before it returns.
        ListAdapter adapter = ((ListView) dialog.requireView().findViewById(R.id.attachment_type_lv)).getAdapter();
        List<Object> rows = new ArrayList<>();
        // Takes getItem for every position, headers included, so list indices match the ListView
        // positions that performItemClick takes.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void choiceGoesToTheNoteAndComesFirstNextTime() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoteHost host = new NoteHost();
        activity.getSupportFragmentManager().beginTransaction().add(host, "note").commitNow();

        NoteAttachmentDialog dialog = open(activity, host);
        List<Object> rows = rows(dialog);
        assertFalse(rows.contains(NoteAttachmentDialog.AttachmentType.RECORD_AUDIO));
        assertTrue(rows.contains(NoteAttachmentDialog.AttachmentType.TAKE_PHOTO));
        // The row just before ATTACH_PHOTO is its section's header; the same index is used again
        // after the reopen to find the section's first entry.
        int attachHeader = rows.indexOf(NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO) - 1;
        assertNull(rows.get(attachHeader));

        ListView list = dialog.requireView().findViewById(R.id.attachment_type_lv);
        // The view argument is null; only the position reaches the sheet's click handling.
        list.performItemClick(null, rows.indexOf(NoteAttachmentDialog.AttachmentType.ATTACH_FILE), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(117, host.requestCode);
        assertEquals(Activity.RESULT_OK, host.resultCode);
        // The same value, 2, is sent as the extra and stored as the last attach choice for
        // ATTACH_FILE.
        assertEquals(2, host.data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1));
        assertEquals(2, (int) AppPrefs.prefLastSelectedAttachmentAttachType.value());
        // getDialog() returns null once the sheet is dismissed, so picking a row closes it.
        assertNull(dialog.getDialog());

        // the last used kind heads its section the next time
        List<Object> again = rows(open(activity, host));
        // The header index from the first opening still applies, and the row after it is now
        // ATTACH_FILE.
        assertEquals(NoteAttachmentDialog.AttachmentType.ATTACH_FILE, again.get(attachHeader + 1));
    }
}
