/*
 * Hosts AskSSOFragment full-screen and stands in as its AuthFragmentHost. Most host callbacks do
 * nothing or return null or false. Only exitActivityOnSuccessfulLogin acts: it finishes the
 * activity, and the fragment calls it both when the user skips and when the SSO screen returns.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.EvernoteSession.AuthExtras;
import com.evernote.ui.BetterFragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class AskSSOActivity extends BetterFragmentActivity implements AuthFragmentHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // only set up the initial fragment in case of a first time creation
        if (savedInstanceState == null) {
            AskSSOFragment fragment = new AskSSOFragment<>();
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment fills the whole content area and can be found again by this tag.
            fragTransaction.add(android.R.id.content, fragment, "ASK_SSO_FRAGMENT_TAG");
            fragTransaction.commit();
        }
    }


    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {

    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public java.lang.String getLoginTag() {
        return null;
    }

    @Override
    public java.lang.String getRegistrationTag() {
        return null;
    }

    @Override
    public void loginAction(AuthExtras authExtras) {

    }

    @Override
    public void logoutAction() {

    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public String getGAName() {
        return "AskSSOActivity";
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
        // The fragment calls this whether SSO ran or was skipped, so the activity closes in both
        // cases.
        finish();
    }

    @Override
    public boolean launchResetPasswordWebActivity(String forgotPasswordLink, String authToken, int webViewType) {
        return false;
    }

    @Override
    public void resetPasswordAction(String emailAddress, String newPassword) {

    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public boolean showErrorIfNoNetwork(int errorMessage) {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
