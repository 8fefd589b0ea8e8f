/*
 * Receives a password reset result delivered as an Intent and answers with a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface ResetPasswordResultHandler {
    boolean handleResetPasswordResult(Intent intent);
}
