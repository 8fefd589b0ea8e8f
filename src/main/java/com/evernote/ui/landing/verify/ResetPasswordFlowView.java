/*
 * Countdown host driven by ResetPasswordPresenter. It shows errors as resource ids or text, lookup
 * results, the two-factor page and the verification page.
 */
package com.evernote.ui.landing.verify;

public interface ResetPasswordFlowView extends CountdownHost {
    void showErrorResource(int errorTextResId);

    void showErrorText(String errorText);

    void showLookupResult(String resetTypeKey, String resetTypeValue);

    void showTwoFactorPage(boolean isTwoFactor);

    void showVerificationPage(String username, boolean smsVerified, String emailForReset);
}
