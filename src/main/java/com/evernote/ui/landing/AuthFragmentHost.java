package com.evernote.ui.landing;

import com.evernote.client.EvernoteSession.AuthExtras;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Callbacks an auth fragment needs from its hosting activity: navigation, progress dialogs, login,
 * logout and password reset.
 */
public interface AuthFragmentHost {
    void exitActivityOnSuccessfulLogin();

    BaseAuthFragment getCurrentFragment();

    GoogleApiClient getGoogleApiClient();

    String getLoginTag();

    String getRegistrationTag();

    void hideGenericProgressDialog();

    boolean launchResetPasswordWebActivity(String str, String str2, int i);

    void loginAction(AuthExtras authExtras);

    void logoutAction();

    void resetPasswordAction(String str, String str2);

    void setCurrentFragment(BaseAuthFragment baseAuthFragment);

    boolean showErrorIfNoNetwork(int i);

    boolean showFragment(String tag);

    void showGenericProgressDialog();
}
