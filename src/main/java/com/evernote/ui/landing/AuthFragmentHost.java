/*
 * Contract for the activity that hosts the login and registration fragments. It tracks the current
 * fragment, switches fragments by tag, runs the login, logout and password-reset actions, owns the
 * shared progress dialog and the Google API client, and can finish itself once login succeeds.
 */
package com.evernote.ui.landing;

import com.evernote.client.EvernoteSession.AuthExtras;
import com.google.android.gms.common.api.GoogleApiClient;

public interface AuthFragmentHost {
    void exitActivityOnSuccessfulLogin();

    BaseAuthFragment getCurrentFragment();

    GoogleApiClient getGoogleApiClient();

    String getLoginTag();

    String getRegistrationTag();

    void hideGenericProgressDialog();

    boolean launchResetPasswordWebActivity(String serviceHost, String username, int mode);

    void loginAction(AuthExtras authExtras);

    void logoutAction();

    void resetPasswordAction(String serviceHost, String username);

    void setCurrentFragment(BaseAuthFragment baseAuthFragment);

    boolean showErrorIfNoNetwork(int dialogId);

    boolean showFragment(String tag);

    void showGenericProgressDialog();
}
