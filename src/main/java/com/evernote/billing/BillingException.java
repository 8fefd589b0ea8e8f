/*
 * Exception that carries a billing server response code, built either from the code's name as text
 * or from the enum value, and returned by getErrorCode.
 */
package com.evernote.billing;

import app.text.TextHelpers;

public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;
    private InAppBillingClient.ResponseCode mRespCode;

    public BillingException(String error) {
        super(TextHelpers.concatTwo("Got error response code: ", error));
        // valueOf throws IllegalArgumentException when the text is not exactly one of the enum
        // constant names.
        mRespCode = InAppBillingClient.ResponseCode.valueOf(error);
    }

    public BillingException(InAppBillingClient.ResponseCode respCode) {
        super("Got error response code: " + respCode);
        mRespCode = respCode;
    }

    public InAppBillingClient.ResponseCode getErrorCode() {
        return mRespCode;
    }
}
