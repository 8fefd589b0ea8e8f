/*
 * Carries a confirm dialog's outcome back to the editor. The id matches the ConfirmAlertRequest it
 * answers, and result is CONFIRMED or CANCELLED.
 */
package com.evernote.android.ce.event;

import com.evernote.android.ce.binding.ConfirmAlertResult;

/** The app's answer to a ConfirmAlertRequest. */
public class ConfirmAlertResponse extends CeEvent {
    public String id;
    public ConfirmAlertResult result;

    public ConfirmAlertResponse() {}

    public ConfirmAlertResponse(String id, ConfirmAlertResult result) {
        this.id = id;
        this.result = result;
    }
}
