package com.evernote.ui.landing.verify;

import com.evernote.ui.landing.LandingActivity;

/**
 * View side of the SMS countdown. getLandingActivity may return null once the view is detached.
 */
public interface CountdownHost {
    LandingActivity getLandingActivity();

    /** Asks for the code again (the "code did not arrive" dialog's choice). */
    void resendSmsCode();

    boolean isCountdownVisible();

    void onCountdownFinished();

    void updateCountdown(int seconds);
}
