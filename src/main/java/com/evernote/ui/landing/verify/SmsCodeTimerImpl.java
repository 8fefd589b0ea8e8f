/*
 * Subclass of SmsCodeTimer that adds nothing beyond passing the view to it.
 */
package com.evernote.ui.landing.verify;

public class SmsCodeTimerImpl<T extends CountdownHost> extends SmsCodeTimer {
    public SmsCodeTimerImpl(CountdownHost view) {
        super(view);
    }
}
