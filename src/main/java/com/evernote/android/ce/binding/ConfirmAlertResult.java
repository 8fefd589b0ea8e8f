package com.evernote.android.ce.binding;

/** The user's answer to a confirm alert. */
public enum ConfirmAlertResult {
    CONFIRMED,
    CANCELLED
}
