/*
 * Receives a captcha result delivered as an Intent and answers with a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface CaptchaResultHandler {
    boolean handleCaptchaResult(Intent intent);
}
