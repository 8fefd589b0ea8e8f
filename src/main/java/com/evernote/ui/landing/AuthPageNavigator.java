/*
 * Switches the auth flow between its login, mobile, registration and WeChat-with-mobile pages,
 * with flags shaping the login page.
 */
package com.evernote.ui.landing;

public interface AuthPageNavigator {
    void showLoginPage(boolean showMobileEntrance, boolean showServiceSwitch, boolean finishOnBack, boolean useWechat, boolean showResetPasswordTip);

    void showMobilePage();

    void showRegistrationPage(boolean fromWechat);

    void showWechatCreateWithMobilePage();
}
