package com.evernote.billing.provider;

/** No billing provider could be made for the account yet; the caller tries again later. */
public class BillingProviderUnavailableException extends Exception {

    public BillingProviderUnavailableException(Throwable cause) {
        super(cause);
    }
}
