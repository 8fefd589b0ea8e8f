/*
 * Covers two entry points of the third-party authorization screen. In the first, a bootstrap
 * profile is stored for a signed-in account. The get-profile-name action is resolved through the
 * package manager to confirm it reaches this activity and is exported, and the screen must finish
 * during setup with RESULT_OK and the profile name. In the second, the screen opens with an
 * authorization URL, and the fragment's web view must load it. After a recreate, as on rotation, a
 * different web view must load the same URL.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapManager;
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

/**
 * Another app asks for the bootstrap profile name of the signed-in account, or has the screen
 * show its authorization page, which a rotation keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeThirdPartyAppActivityTest {

    @Before
    public void freshComponent() {
        // The locator's static component is rebuilt so each test's sign-in is the only account.
        AppLocator.resetComponent();
    }

    @Test
    public void answersTheAccountsBootstrapProfileName() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4131);
        BootstrapProfile profile = new BootstrapProfile();
        profile.setName("Evernote-China");
        profile.setSettings(new ProfileSettingsInfo("localhost", null, null, null));
        // The profile is stored against the account's session info, so the activity can read its
        // name back for that account.
        BootstrapManager.setAccountBootstrapProfile(RuntimeEnvironment.getApplication(), account.getSessionInfo(), profile, null);

        // setPackage limits resolution to this app's own components.
        Intent ask = new Intent("com.obnevio.voicenote.action.GET_BOOTSTRAP_PROFILE_NAME")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns the best match for the action. exported must be true, or another
        // app could not start the screen.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(ask, 0).activityInfo;
        assertEquals(AuthorizeThirdPartyAppActivity.class.getName(), target.name);
        assertTrue(target.exported);

        // setClassName makes the intent explicit to the resolved component before building it.
        Activity screen = Robolectric.buildActivity(AuthorizeThirdPartyAppActivity.class, ask.setClassName(target.packageName, target.name))
                .setup().get();
        // On this action the screen answers and finishes during setup without staying open.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Evernote-China", shadowOf(screen).getResultIntent().getStringExtra("bootstrap_profile_name"));
    }

    @Test
    public void theAuthorizationPageLoadsAgainWhenTheScreenIsMadeAgainAsOnARotation() {
        AccountInfoPreferenceFragmentTest.signIn(4132);
        // The URL is only recorded by Robolectric's web view shadow and is never fetched.
        String page = "https://test.notes.example/OAuth.action?oauth_token=t1";
        Intent authorize = new Intent("com.obnevio.voicenote.action.AUTHORIZE")
                .setClassName(RuntimeEnvironment.getApplication(), AuthorizeThirdPartyAppActivity.class.getName())
                .putExtra("authorization_url", page);
        // The controller is kept so the same activity can be recreated below.
        ActivityController<AuthorizeThirdPartyAppActivity> screen = Robolectric.buildActivity(AuthorizeThirdPartyAppActivity.class, authorize).setup();
        WebView first = webViewOf(screen.get());
        assertEquals(page, shadowOf(first).getLastLoadedUrl());

        // the retained page gets a new web view, which shows the page again
        screen.recreate();
        // Idling lets any load the new fragment posts run before its web view is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView second = webViewOf(screen.get());
        // assertNotSame checks identity, so the recreated fragment must build a new WebView
        // instead of reusing the old one.
        assertNotSame(first, second);
        assertEquals(page, shadowOf(second).getLastLoadedUrl());
    }

    /**
     * Finds the fragment in fragment_container and returns its web view. It throws
     * ClassCastException if another fragment is there, and NullPointerException if there is none.
     */
    private static WebView webViewOf(AuthorizeThirdPartyAppActivity screen) {
        return ((AuthorizeThirdPartyAppActivity.AuthorizeThirdPartyAppFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();
    }
}
