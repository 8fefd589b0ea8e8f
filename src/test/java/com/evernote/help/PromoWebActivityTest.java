/*
 * Starts PromoWebActivity with a URL extra for a signed-in account and checks the result it
 * returns. Reaching a Congrats page through the web client finishes the activity with RESULT_OK
 * and URL_RESPONSE 0. Leaving with back and confirming the dialog finishes it with URL_RESPONSE 2.
 * A third test recreates the activity, to show that the client registered on the new web view
 * still ends the flow.
 */
package com.evernote.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The promotion's web page, started as the promotion screen starts it, for the page's URL. */
@RunWith(RobolectricTestRunner.class)
public class PromoWebActivityTest {

    @Before
    public void setUp() {
        // Clears the component built by an earlier test, so state from that test's sign-in does
        // not carry over.
        AppLocator.resetComponent();
    }

    @Test
    public void loadsThePromoPageAndReturnsSuccessOnceTheFlowReachesItsCongratsPage() {
        // Each test signs in before building the activity, using the same helper and argument.
        AccountInfoPreferenceFragmentTest.signIn(6103);
        String url = "https://promo.example.com/promo/Start.action?code=SPRING";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoWebActivity.class).putExtra("URL", url);
        PromoWebActivity page = Robolectric.buildActivity(PromoWebActivity.class, intent).setup().get();
        // setup() takes the activity through create, start and resume; by then the page has loaded
        // exactly the URL from the intent extra.
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

        // Calling the client's hook directly with a Congrats URL acts as a navigation there. It
        // returns true, which takes over the load, and it finishes the activity.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView,
                "https://promo.example.com/promo/Congrats.action"));

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // -1 is only the fallback for a missing extra, so reading 0 shows the extra was set.
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("URL_RESPONSE", -1));
    }

    @Test
    public void leavingTheFlowWithBackReportsResponseTwo() {
        AccountInfoPreferenceFragmentTest.signIn(6103);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoWebActivity.class)
                .putExtra("URL", "https://promo.example.com/promo/Start.action?code=SPRING");
        PromoWebActivity page = Robolectric.buildActivity(PromoWebActivity.class, intent).setup().get();

        // Back raises a confirmation dialog instead of leaving at once; clicking its positive
        // button confirms leaving.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work, so what the click posted is done before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("URL_RESPONSE", -1));
    }

    @Test
    public void aRecreatedPageStillEndsTheFlowAtItsCongratsPage() {
        AccountInfoPreferenceFragmentTest.signIn(6103);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoWebActivity.class)
                .putExtra("URL", "https://promo.example.com/promo/Start.action?code=SPRING");
        ActivityController<PromoWebActivity> controller = Robolectric.buildActivity(PromoWebActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity, so the client is read from the new web
        // view's shadow rather than from a field of the old instance.
        PromoWebActivity page = controller.recreate().get();

        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "https://promo.example.com/promo/Congrats.action"));

        assertTrue(page.isFinishing());
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("URL_RESPONSE", -1));
    }
}
