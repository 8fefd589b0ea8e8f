/*
 * Opens GnomeWebViewActivity from its createIntent with a base URL and some HTML. It checks that
 * the web view got both, then feeds the page's close link to the web view client and checks that
 * the screen finishes.
 */
package com.evernote.engine.gnome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's choice screen shows the page it was handed, and its close link closes it. */
@RunWith(RobolectricTestRunner.class)
public class GnomeWebViewActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theChoiceScreenShowsItsPageAndItsCloseLinkClosesIt() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4133);
        // as the test preferences' choice-screen callback opens it
        Intent intent = GnomeWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), account,
                "https://example.com/", "<a href=\"evernote://choice/close\">x</a>");
        // setup() takes the screen through create, start and resume before the web view is
        // inspected.
        GnomeWebViewActivity screen = Robolectric.buildActivity(GnomeWebViewActivity.class, intent).setup().get();

        // The web view is not looked up by id: it is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<a href=\"evernote://choice/close\">x</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertFalse(screen.isFinishing());

        // The client returns true for the close link, so the URL is not loaded, and the screen
        // starts finishing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "evernote://choice/close"));
        assertTrue(screen.isFinishing());
    }
}
