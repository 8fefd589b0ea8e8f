/*
 * Countdown host that can also show an error message and the generic progress dialog.
 */
package com.evernote.ui.landing.verify;

public interface PasswordResetView extends CountdownHost {
    void showErrorMessage(String message);

    void showGenericProgressDialog();
}
