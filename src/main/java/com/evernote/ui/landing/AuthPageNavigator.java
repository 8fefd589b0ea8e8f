package com.evernote.ui.landing;

/**
 * Switches between the login, mobile and registration pages.
 */
public interface AuthPageNavigator {
    void showLoginPage(boolean z, boolean z2, boolean z3, boolean z4, boolean z5);

    void showMobilePage();

    void showRegistrationPage(boolean z);

    void showWechatCreateWithMobilePage();
}
