/*
 * Opens the share panel for a page link on a bare FragmentActivity. It checks that the row whose
 * id is passed to show is hidden, then taps the copy-link row. It expects the exact link on the
 * clipboard and the panel gone. The main looper is idled after show and after the click, so that
 * work posted to it runs before each check.
 */
package com.evernote.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evernote.share.model.ShareInfo;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discovery pages' share panel: its copy-link channel puts the page's link on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    @Before
    public void freshComponent() {
        // Each test starts from a fresh component.
        AppLocator.resetComponent();
    }

    @Test
    public void theCopyLinkChannelCopiesThePageLinkAndClosesThePanel() {
        // setup() takes the activity through create, start and resume, so it can host a dialog
        // fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as the follow list opens it: a page that is no note shows no note rows
        ShareDialogFragment.show(host, new ShareInfo("Page", "About", "https://example.com/page/7"), null,
                new int[]{R.id.dialog_share_report}, 0, true, "");
        // Idling the main looper runs the pending fragment work, so findFragmentByTag finds the
        // panel.
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is looked up by the tag ShareDialogFragment, the same tag the final absence
        // check uses.
        DialogFragment panel = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        // The report row is the id passed in the int array to show, and it must be hidden.
        assertEquals(View.GONE, panel.requireDialog().findViewById(R.id.dialog_share_report).getVisibility());

        // The copy-link row is clicked directly on the dialog's view.
        panel.requireDialog().findViewById(R.id.dialog_share_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must hold the URL given in ShareInfo, and the fragment must no
        // longer be found, so the panel has dismissed itself.
        assertEquals("https://example.com/page/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }
}
