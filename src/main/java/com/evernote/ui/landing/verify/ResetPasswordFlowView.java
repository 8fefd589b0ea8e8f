package com.evernote.ui.landing.verify;

/**
 * Steps of the reset-password flow the presenter drives.
 */
public interface ResetPasswordFlowView extends CountdownHost {
    void showErrorResource(int i);

    void showErrorText(String str);

    void showLookupResult(String str, String str2);

    void showTwoFactorPage(boolean z);

    void showVerificationPage(String str, boolean z, String str2);
}
