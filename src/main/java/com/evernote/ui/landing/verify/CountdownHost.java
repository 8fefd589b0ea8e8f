package com.evernote.ui.landing.verify;

import com.evernote.ui.landing.LandingActivity;

/**
 * View side of the SMS countdown. getActivity may return null once the view is detached.
 */
public interface CountdownHost {
    LandingActivity getLandingActivity();

    void hideProgress();

    boolean isCountdownVisible();

    void onCountdownFinished();

    void updateCountdown(int i);

    /** Asks again for the verification code; the "code not received" dialog calls it. */
    void resendSmsCode();
}
